/*
 * Forwards both outcomes of a call unchanged to the wrapped createCallback: success goes to its
 * success with the same JSON and response, and failure goes to its failure with the same error.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

class CreateStubForListingCallback(
    private val createCallback: ApiCallback) : ApiCallback() {
    override fun callSuccess(jsonResponse: JsonResponse,
                             response: Response) {

        createCallback.success(jsonResponse, response)
    }

    override fun callFailure(error: RetrofitError) {
        createCallback.failure(error)
    }
}
