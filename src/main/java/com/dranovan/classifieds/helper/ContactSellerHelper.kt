/*
 * Decides whether contacting a seller needs a login and answers through a callback. Listing rules
 * and logged-out users get an immediate answer; for logged-in users an access-token check is
 * posted and the answer waits for its response on the API bus. The helper receives that response
 * only while registered, from ON_START to ON_STOP. Only one callback is pending, and a new request
 * cancels the previous one.
 */
package com.dranovan.classifieds.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.ApiRequester
import com.dranovan.classifieds.api.event.UserRequestEvents
import com.dranovan.classifieds.api.event.UserResponseEvents
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.Listing
import com.squareup.otto.Subscribe

class ContactSellerHelper constructor(private val apiRequester: ApiRequester) : LifecycleObserver {

    /**
     * Pending callback, or null when no answer is awaited; it is cleared after every answer.
     */
    private var callback: OnDoesContactActionNeedLogin? = null

    fun doesContactActionNeedLogin(listing: Listing, contactType: ListingHelper.ContactType, callback: OnDoesContactActionNeedLogin) {
        this.callback?.onCancelled()
        this.callback = callback

        when {
            ListingHelper.doesContactActionNeedLogin(listing, contactType) -> {
                callback.onSuccess(null, true)
                this.callback = null
            }
            // The answer comes later in onCheckAccessTokenResponse, so the callback stays pending.
            AppData.currentUser.isLoggedIn() -> {
                val request = UserRequestEvents.CheckAccessToken()
                apiRequester.postApiRequest(request)
            }
            else -> {
                callback.onSuccess(null, false)
                this.callback = null
            }
        }
    }

    @Subscribe
    fun onCheckAccessTokenResponse(e: UserResponseEvents.CheckAccessToken) {
        // An invalid response is reported through onError instead of onSuccess.
        if (ApiError.invalidResponse(apiRequester, e)) {
            callback?.onError(e)
            callback = null
            return
        }

        // Login state is read again once the response arrives.
        val loginNeeded = !AppData.currentUser.isLoggedIn()
        callback?.onSuccess(e, loginNeeded)
        callback = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // Responses posted while stopped are not delivered here, and the callback stays pending.
        ApiBus.register(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        ApiBus.unregister(this)
    }

    interface OnDoesContactActionNeedLogin {
        fun onSuccess(e: UserResponseEvents.CheckAccessToken?, isLoginNeeded: Boolean)
        fun onError(e: UserResponseEvents.CheckAccessToken)
        fun onCancelled()
    }
}
