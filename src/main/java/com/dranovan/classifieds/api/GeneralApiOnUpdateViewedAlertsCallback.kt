/*
 * Acknowledges a viewed-alerts update. Success posts an empty
 * GeneralResponseEvents.UpdatedViewedAlerts on ApiBus against the request event. Failure hands an
 * event of that type and the error to GeneralApi's handleRetrofitError.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Class GeneralApiOnUpdateViewedAlertsCallback
 *
 * Retrofit callback used by [GeneralApi] associated
 * with the [GeneralRequestEvents.UpdatedViewedAlerts]
 */
internal class GeneralApiOnUpdateViewedAlertsCallback(
    private val event: GeneralRequestEvents.UpdatedViewedAlerts,
    private val api: GeneralApi
) : ApiCallback() {

    override fun callSuccess(jsonResponse: JsonResponse, httpResponse: Response) {
        // The body is ignored. Only the fact of success reaches subscribers.
        val responseEvent = GeneralResponseEvents.UpdatedViewedAlerts()
        ApiBus.postResponse(event, responseEvent)
    }

    override fun callFailure(retrofitError: RetrofitError) {
        val responseEvent = GeneralResponseEvents.UpdatedViewedAlerts()
        api.handleRetrofitError(event, responseEvent, retrofitError)
    }
}
