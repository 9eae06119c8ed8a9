/*
 * Creates a saved search and, when alert settings came with the request, chains a second call to
 * store them. On success the id is filled on the shared responseEvent and copied into
 * event.alertSettings. The code then either calls generalService.setAlert with alertsCallback,
 * posts a response marked as an alert error, or posts the plain response. The responseEvent passed
 * to the constructor is the same object that is filled here and that is handed over on failure.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.helper.JsonHelper
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

class CreateSavedSearchWithAlertsCallback(
    private val responseEvent: GeneralResponseEvents.CreateSavedSearchWithAlerts,
    private val event: GeneralRequestEvents.CreateSavedSearchWithAlerts,
    private val api: GeneralApi,
    private val alertsCallback: ApiCallback
) : ApiCallback() {
    override fun callSuccess(jsonResponse: JsonResponse,
                             response: Response) {

        val jsonOb = jsonResponse.jsonElement
        if (jsonOb != null) {
            responseEvent.id = JsonHelper.getStringFromElement(jsonOb, "id", null)
            if (event.alertSettings != null) {
                // The id must be written into the settings before the check below, because
                // setAlert is only reached when savedSearchId is non-null.
                event.alertSettings.savedSearchId = responseEvent.id
            }
        }
        // If settings arrive with a valid id but pushActive and emailActive are both false, they
        // fall to the final else, so no alert call is made. Nothing is posted from this method on
        // the setAlert path.
        if (event.alertSettings != null && event.alertSettings.savedSearchId != null &&
            (event.alertSettings.pushActive || event.alertSettings.emailActive)
        ) {
            //Only send alert settings if at least one alert is active
            api.generalService.setAlert(api.getQueryMapForSetAlert(event.alertSettings), alertsCallback)
        } else if (event.alertSettings != null && event.alertSettings.savedSearchId == null) {
            //Couldn't set alerts since no savedSearchId
            val settingsResponse = GeneralResponseEvents.UpdateAlertSettings()
            // The error response is built from the request's own settings so the receiver sees
            // which alert choices were not saved. The savedSearchId copied here is always null on
            // this path.
            settingsResponse.isError = true
            settingsResponse.savedSearchId = event.alertSettings.savedSearchId
            settingsResponse.emailActive = event.alertSettings.emailActive
            settingsResponse.emailFrequency = event.alertSettings.emailFrequency
            settingsResponse.pushActive = event.alertSettings.pushActive
            settingsResponse.pushFrequency = event.alertSettings.pushFrequency
            responseEvent.alertSettings = settingsResponse
            ApiBus.postResponse(event, responseEvent)
        } else {
            ApiBus.postResponse(event, responseEvent)
        }
    }

    override fun callFailure(error: RetrofitError) {
        api.handleRetrofitError(event, responseEvent, error)
    }
}
