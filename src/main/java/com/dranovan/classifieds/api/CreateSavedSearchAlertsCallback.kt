/*
 * Handles the reply to a request that creates a saved search with alerts by filling in a response
 * event that the caller built and passed in. Both outcomes copy the requested alert settings into
 * a new UpdateAlertSettings and attach it as responseEvent.alertSettings. They then post the outer
 * event with the original request through ApiBus, so listeners always see which settings were
 * sent.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Reports the outcome of the alert settings as an UpdateAlertSettings event inside the create response
 */

class CreateSavedSearchAlertsCallback (private val request: GeneralRequestEvents.CreateSavedSearchWithAlerts,
                                       private val responseEvent: GeneralResponseEvents.CreateSavedSearchWithAlerts)
    : ApiCallback(){

    override fun callSuccess(jsonResponse: JsonResponse, response: Response) {
        val updateResponse = GeneralResponseEvents.UpdateAlertSettings()
        updateResponse.savedSearchId = request.alertSettings.savedSearchId
        updateResponse.emailActive = request.alertSettings.emailActive
        updateResponse.emailFrequency = request.alertSettings.emailFrequency
        updateResponse.pushActive = request.alertSettings.pushActive
        updateResponse.pushFrequency = request.alertSettings.pushFrequency
        responseEvent.alertSettings = updateResponse
        ApiBus.postResponse(request, responseEvent)
    }

    override fun callFailure(error: RetrofitError) {
        val updateResponse = GeneralResponseEvents.UpdateAlertSettings()

        // The status is copied only when the server answered. On a network failure error.response
        // is null and status keeps the event's default.
        if (error.response != null) {
            updateResponse.status = error.response.status
        }

        updateResponse.savedSearchId = request.alertSettings.savedSearchId
        updateResponse.emailActive = request.alertSettings.emailActive
        updateResponse.emailFrequency = request.alertSettings.emailFrequency
        updateResponse.pushActive = request.alertSettings.pushActive
        updateResponse.pushFrequency = request.alertSettings.pushFrequency

        // The error flag and text go only on the nested alert event. The outer responseEvent is
        // posted as it was given, and handleRetrofitError is not used on this path.
        updateResponse.setError(true)
        updateResponse.errorText = error.message

        responseEvent.alertSettings = updateResponse

        ApiBus.postResponse(request, responseEvent)
    }
}
