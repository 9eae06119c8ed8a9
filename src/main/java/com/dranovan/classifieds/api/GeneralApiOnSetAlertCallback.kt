/*
 * Acknowledges an alert-settings update. Success posts an empty
 * GeneralResponseEvents.UpdateAlertSettings on ApiBus against the request event. Failure passes
 * the same kind of event and the error to GeneralApi's handleRetrofitError.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Class GeneralApiOnSetAlertCallback
 *
 * Retrofit callback used by [GeneralApi] associated
 * with the [GeneralRequestEvents.UpdateAlertSettings]
 *
 */
internal class GeneralApiOnSetAlertCallback(
        private val event: GeneralRequestEvents.UpdateAlertSettings,
        private val api: GeneralApi
) : ApiCallback() {

    override fun callSuccess(jsonResponse: JsonResponse, httpResponse: Response) {
        // The response body is not read. Reaching callSuccess alone counts as the result.
        val responseEvent = GeneralResponseEvents.UpdateAlertSettings()
        ApiBus.postResponse(event, responseEvent)
    }

    override fun callFailure(retrofitError: RetrofitError) {
        val responseEvent = GeneralResponseEvents.UpdateAlertSettings()
        api.handleRetrofitError(event, responseEvent, retrofitError)
    }
}
