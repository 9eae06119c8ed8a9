/*
 * Adapts a refresh-token result to a plain Kotlin function type. When invoked with the response
 * event and an optional error, it posts the response through ApiBus if the error is null and
 * otherwise passes both to GeneralApi.handleRetrofitError.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import retrofit.RetrofitError

internal class AuthTokenRequestCallback(
    private val event: GeneralRequestEvents.RefreshAuthToken,
    private val api: GeneralApi
): (GeneralResponseEvents.RefreshAuthToken, RetrofitError?) -> Unit {

    override fun invoke(response: GeneralResponseEvents.RefreshAuthToken, error: RetrofitError?) {
        if (error == null) {
            ApiBus.postResponse(event, response)
        } else {
            api.handleRetrofitError(event, response, error)
        }
    }
}
