/*
 * Implements Retrofit's Callback<JsonElement> directly for refreshing the capi auth token. Success
 * reads data.authToken, stores it through AccountManager when present, and reports a
 * RefreshAuthToken response through the refreshResponse function with a null error. Failure clears
 * the stored token and reports a response together with the RetrofitError. The request event may
 * be null, and then the try count is taken as 0.
 */
package com.dranovan.classifieds.api

import com.google.gson.JsonElement
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.helper.JsonHelper
import com.dranovan.classifieds.model.AccountManager
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Class GeneralApiRefreshAuthTokenCallback
 *
 * Used by [GeneralApi] when refreshing the capi auth token.
 */
internal class GeneralApiRefreshAuthTokenCallback(
    private val event: GeneralRequestEvents.RefreshAuthToken?,
    private val refreshResponse: (GeneralResponseEvents.RefreshAuthToken, retrofitError: RetrofitError?) -> Unit
) : Callback<JsonElement> {

    override fun success(jsonObject: JsonElement?, httpResponse: Response?) {
        // The try count is copied onto the response, so the receiver can tell which attempt this
        // reply belongs to.
        val tryCount = event?.tryCount ?: 0
        val tokenEvent = GeneralResponseEvents.RefreshAuthToken(tryCount)

        val dataObject = JsonHelper.getJsonObjectUnderElement(jsonObject, "data")
        if (dataObject != null) {
            tokenEvent.authToken = JsonHelper.getStringFromObject(dataObject, "authToken", null)
            // If data or authToken is missing, the stored token is left as it was. refreshResponse
            // is still called with a null error.
            if (tokenEvent.authToken != null) {
                AccountManager.getInstance().setCapiAuthToken(tokenEvent.authToken)
            }
        }

        refreshResponse(tokenEvent, null)
    }

    override fun failure(retrofitError: RetrofitError) {
        // The stored token is cleared before the caller is told of the failure, so no stale token
        // remains once it reacts.
        AccountManager.getInstance().clearCapiAuthToken()
        val tryCount = event?.tryCount ?: 0
        refreshResponse(GeneralResponseEvents.RefreshAuthToken(tryCount), retrofitError)
    }
}
