/*
 * Builds the full listing from the detail response and posts it in a ListingDetail event with the
 * request.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

class GetListingDetailsCallback(private val request: GeneralRequestEvents.ListingDetail,
                                private val api: GeneralApi) : ApiCallback() {

    override fun callSuccess(jsonResponse: JsonResponse, response: Response) {

        // The conversion is given DataStore.realm, and the returned listing is set on the event as
        // it is, with no null check.
        val listing = GeneralListing.convertFromJson(DataStore.realm, jsonResponse.jsonElement)

        val responseEvent = GeneralResponseEvents.ListingDetail()
        responseEvent.listing = listing

        ApiBus.postResponse(request, responseEvent)
    }

    /**
     * The failure event is fresh, so its listing stays unset.
     */
    override fun callFailure(error: RetrofitError) {
        api.handleRetrofitError(request, GeneralResponseEvents.ListingDetail(), error)
    }
}
