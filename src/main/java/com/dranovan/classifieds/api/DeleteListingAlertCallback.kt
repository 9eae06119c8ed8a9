/*
 * Turns the reply to a remove-listing-alert call into a RemoveListingAlert event, posted through
 * ApiBus with the request.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

class DeleteListingAlertCallback(private val request: GeneralRequestEvents.RemoveListingAlert,
                                 private val api: GeneralApi) : ApiCallback() {

    override fun callSuccess(jsonResponse: JsonResponse, response: Response) {
        val responseEvent = GeneralResponseEvents.RemoveListingAlert()
        // The ids come from the request, not from jsonResponse, so listeners learn which saved
        // search and listing the removal was for.
        responseEvent.savedSearchId = request.savedSearchId
        responseEvent.listingId = request.listingId
        ApiBus.postResponse(request, responseEvent)
    }

    /**
     * Failure is left to the api's handleRetrofitError with a fresh, empty event, so the ids are
     * not set on this path.
     */
    override fun callFailure(error: RetrofitError) {
        api.handleRetrofitError(request, GeneralResponseEvents.RemoveListingAlert(), error)
    }
}
