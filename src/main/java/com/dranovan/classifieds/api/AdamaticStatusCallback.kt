/*
 * Turns the reply to a GeneralRequestEvents.AdamaticStatus request into a response event whose
 * active flag comes from the JSON body, then posts it through ApiBus. Failures go to
 * GeneralApi.handleRetrofitError with a fresh response event that has not been filled in.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

class AdamaticStatusCallback(
    private val event: GeneralRequestEvents.AdamaticStatus,
    private val api: GeneralApi
) : ApiCallback() {
    override fun callSuccess(jsonResponse: JsonResponse,
                             response: Response) {

        val result = GeneralResponseEvents.AdamaticStatus()
        val jsonOb = jsonResponse.jsonElement
        if (jsonOb != null) {
            // The flag is read only when the element is a JSON primitive. An object or array body
            // leaves active unset on the response.
            result.active = jsonOb.isJsonPrimitive && jsonOb.asBoolean
        }
        ApiBus.postResponse(event, result)
    }

    override fun callFailure(error: RetrofitError) {
        api.handleRetrofitError(event, GeneralResponseEvents.AdamaticStatus(), error)
    }
}
