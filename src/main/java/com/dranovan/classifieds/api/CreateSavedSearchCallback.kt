/*
 * Handles the reply to creating a saved search by reading the new search's id from the JSON body
 * into a CreateSavedSearch response event and posting it via ApiBus. Failures send a blank
 * response of that type to GeneralApi.handleRetrofitError.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.helper.JsonHelper
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

class CreateSavedSearchCallback(
    private val event: GeneralRequestEvents.CreateSavedSearch,
    private val api: GeneralApi
) : ApiCallback() {
    override fun callSuccess(jsonResponse: JsonResponse,
                             response: Response) {

        val jsonOb = jsonResponse.jsonElement
        val responseEvent = GeneralResponseEvents.CreateSavedSearch()
        if (jsonOb != null) {
            // A missing id falls back to null. A null body skips the lookup entirely, so the
            // response is still posted, just without an id.
            responseEvent.id = JsonHelper.getStringFromElement(jsonOb, "id", null)
        }
        ApiBus.postResponse(event, responseEvent)
    }

    override fun callFailure(error: RetrofitError) {
        api.handleRetrofitError(event, GeneralResponseEvents.CreateSavedSearch(), error)
    }
}
