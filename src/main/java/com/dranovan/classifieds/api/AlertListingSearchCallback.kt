/*
 * Maps an alert listings search reply into a GeneralResponseEvents.AlertListingsSearch that
 * carries the caller's request key, the converted listings and their count, then posts it via
 * ApiBus. On failure an empty response of the same type goes to GeneralApi.handleRetrofitError.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

class AlertListingSearchCallback(
    private val event: GeneralRequestEvents.AlertListingsSearch,
    private val api: GeneralApi
) : ApiCallback() {
    override fun callSuccess(jsonResponse: JsonResponse,
                             response: Response) {

        val responseEvent = GeneralResponseEvents.AlertListingsSearch()
        val json = jsonResponse.jsonElement
        // Copying requestKey ties this response to the search request it answers.
        responseEvent.requestKey = event.requestKey
        responseEvent.listings = GeneralListing.convertFromAlertsJsonResponse(json)
        // A null listings result gives a count of 0 rather than an exception; three converted
        // listings give 3.
        responseEvent.listingsCount = (if (responseEvent.listings != null) responseEvent.listings.size else 0)
        ApiBus.postResponse(event, responseEvent)
    }

    override fun callFailure(error: RetrofitError) {
        api.handleRetrofitError(event, GeneralResponseEvents.AlertListingsSearch(), error)
    }
}
