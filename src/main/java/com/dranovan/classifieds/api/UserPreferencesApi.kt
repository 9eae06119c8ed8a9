/*
 * Handles the two preference request events on ApiBus once initInstance has registered the single
 * instance. Both calls name the current user's memberId and persistent values from AppData. A
 * fetch saves the parsed preferences locally and posts no response. An update posts an
 * UpdatePreferences response on success. It goes through handleRetrofitError on a failed callback,
 * on a thrown RetrofitError, or when the request holds no preferences.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.UserPreferencesRequestEvents
import com.dranovan.classifieds.api.event.UserPreferencesResponseEvents
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.UserPreferences
import com.dranovan.classifieds.model.api.JsonResponse
import com.google.gson.JsonObject
import com.squareup.otto.Subscribe
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.http.Body
import retrofit.http.GET
import retrofit.http.POST
import retrofit.http.Path
import retrofit.http.Query

/**
 * Keeps the member's preferences (the home screen's groups) on the classifieds API: fetched after
 * sign-in and stored locally, sent back whenever the member changes them.
 */
class UserPreferencesApi private constructor() : KslApi() {

    interface UserPreferencesService {
        @GET("/classifieds/common/member/{memberId}/preferences")
        fun getPreferences(@Path("memberId") memberId: String?, @Query("persistent") persistent: String?, callback: Callback<JsonResponse>)

        @POST("/classifieds/common/member/{memberId}/preferences")
        fun updatePreferences(@Path("memberId") memberId: String?, @Query("persistent") persistent: String?, @Body preferences: JsonObject, callback: Callback<JsonResponse>)
    }

    companion object {
        private var sInstance: UserPreferencesApi? = null

        fun initInstance() {
            if (sInstance == null) {
                sInstance = UserPreferencesApi()
                ApiBus.register(sInstance!!)
            }
        }
    }

    /**
     * This is a getter, so each call builds a new service from KslApi's getRestAdapter.
     */
    private val service: UserPreferencesService
        get() = getRestAdapter().create(UserPreferencesService::class.java)

    /**
     * Preferences that hold no home groups leave the stored ones as they are.
     */
    @Subscribe
    fun onGetPreferences(e: UserPreferencesRequestEvents.GetPreferences) {
        val user = AppData.getCurrentUser()
        try {
            service.getPreferences(user.memberId, user.persistent, object : ApiCallback() {
                override fun callSuccess(jsonResponse: JsonResponse, response: Response) {
                    // The safe call skips save when buildFromJson gives null.
                    UserPreferences.buildFromJson(jsonResponse.jsonElement)?.save()
                }

                // A failed fetch is dropped; nothing is posted back to the requester.
                override fun callFailure(error: RetrofitError) {}
            })
        } catch (error: RetrofitError) {
        }
    }

    @Subscribe
    fun onUpdatePreferences(e: UserPreferencesRequestEvents.UpdatePreferences) {
        // Without preferences, the request is answered at once as an error and no network call is
        // made. A text message goes to handleRetrofitError in place of a RetrofitError.
        val preferences = e.preferences ?: return handleRetrofitError(e, UserPreferencesResponseEvents.UpdatePreferences(), "No preferences to save")
        val user = AppData.getCurrentUser()
        try {
            service.updatePreferences(user.memberId, user.persistent, preferences.toJson(), object : ApiCallback() {
                override fun callSuccess(jsonResponse: JsonResponse, response: Response) {
                    // The response carries no data; its arrival means the server accepted the
                    // change.
                    ApiBus.postResponse(e, UserPreferencesResponseEvents.UpdatePreferences())
                }

                override fun callFailure(error: RetrofitError) {
                    handleRetrofitError(e, UserPreferencesResponseEvents.UpdatePreferences(), error)
                }
            })
        } catch (error: RetrofitError) {
            // An error thrown while starting the call is answered just as a failed callback is.
            handleRetrofitError(e, UserPreferencesResponseEvents.UpdatePreferences(), error)
        }
    }
}
