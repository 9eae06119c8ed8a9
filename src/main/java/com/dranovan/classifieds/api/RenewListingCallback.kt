/*
 * Reports a listing renewal: on success a RenewListing event carries the request's listing and is
 * posted with the request. On failure the api's handleRetrofitError gets a fresh RenewListing
 * event, whose listing stays unset.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

class RenewListingCallback (private val request: GeneralRequestEvents.RenewListing,
                            private val api: GeneralApi) : ApiCallback() {

    override fun callSuccess(jsonResponse: JsonResponse, response: Response) {
        val responseEvent = GeneralResponseEvents.RenewListing()
        // The listing is the one the request sent, not one parsed from jsonResponse.
        responseEvent.listing = request.listing
        ApiBus.postResponse(request, responseEvent)
    }

    override fun callFailure(error: RetrofitError) {
        api.handleRetrofitError(request, GeneralResponseEvents.RenewListing(), error)
    }
}
