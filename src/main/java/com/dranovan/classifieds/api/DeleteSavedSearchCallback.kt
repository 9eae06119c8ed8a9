/*
 * Reports the result of deleting a saved search as a DeleteSavedSearch event paired with the
 * request.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

class DeleteSavedSearchCallback(private val request: GeneralRequestEvents.DeleteSavedSearch,
                                private val api: GeneralApi) : ApiCallback() {

    override fun callSuccess(jsonResponse: JsonResponse, response: Response) {
        val responseEvent = GeneralResponseEvents.DeleteSavedSearch()
        // The id is copied from the request because the response body is not read. The failure
        // path's fresh event leaves the id unset.
        responseEvent.id = request.id
        ApiBus.postResponse(request, responseEvent)
    }

    override fun callFailure(error: RetrofitError) {
        api.handleRetrofitError(request, GeneralResponseEvents.DeleteSavedSearch(), error)
    }
}
