package com.dranovan.classifieds.api

import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * A Retrofit callback for the API's JSON answers. An answer without a body counts as a failure.
 */
abstract class ApiCallback : Callback<JsonResponse> {
    abstract fun callSuccess(jsonResponse: JsonResponse, response: Response)

    abstract fun callFailure(error: RetrofitError)

    override fun success(jsonResponse: JsonResponse?, response: Response) {
        if (jsonResponse == null) {
            callFailure(RetrofitError.unexpectedError(response.url, IllegalStateException("empty response")))
        } else {
            callSuccess(jsonResponse, response)
        }
    }

    override fun failure(error: RetrofitError) {
        callFailure(error)
    }
}
