/*
 * Reports a delete-listing call: on success it posts an empty DeleteListing event with the request
 * through ApiBus. On failure it hands the request, a fresh DeleteListing event and the Retrofit
 * error to the api's handleRetrofitError.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

class DeleteListingCallback(private val request: GeneralRequestEvents.DeleteListing,
                            private val api: GeneralApi) : ApiCallback() {

    override fun callSuccess(jsonResponse: JsonResponse, response: Response) {
        ApiBus.postResponse(request, GeneralResponseEvents.DeleteListing())
    }

    override fun callFailure(error: RetrofitError) {
        api.handleRetrofitError(request, GeneralResponseEvents.DeleteListing(), error)
    }
}
