/*
 * When the flag-listing call succeeds, posts an empty FlagListing event with the request and
 * leaves jsonResponse unread. On failure the request, a new FlagListing event and the error go to
 * the api's handleRetrofitError.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

class FlagListingCallback(private val request: GeneralRequestEvents.FlagListing,
                          private val api: GeneralApi) : ApiCallback() {

    override fun callSuccess(jsonResponse: JsonResponse, response: Response) {
        ApiBus.postResponse(request, GeneralResponseEvents.FlagListing())
    }

    override fun callFailure(error: RetrofitError) {
        api.handleRetrofitError(request, GeneralResponseEvents.FlagListing(), error)
    }
}
