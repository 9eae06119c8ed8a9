/*
 * Acknowledges a saved-search update. Success posts an empty
 * GeneralResponseEvents.UpdateSavedSearch against the request event. Failure routes an event of
 * that type, together with the error, through GeneralApi's handleRetrofitError.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Class GeneralApiOnUpdateSavedSearchCallback
 *
 * Retrofit callback used by [GeneralApi] associated
 * with the [GeneralRequestEvents.UpdateSavedSearch]
 */
internal class GeneralApiOnUpdateSavedSearchCallback(private val event: GeneralRequestEvents.UpdateSavedSearch, private val api: GeneralApi) : ApiCallback() {

    override fun callSuccess(jsonResponse: JsonResponse, httpResponse: Response) {
        // Nothing from jsonResponse is copied into the event. Subscribers learn only that the call
        // succeeded.
        val responseEvent = GeneralResponseEvents.UpdateSavedSearch()
        ApiBus.postResponse(event, responseEvent)
    }

    override fun callFailure(retrofitError: RetrofitError) {
        val responseEvent = GeneralResponseEvents.UpdateSavedSearch()
        api.handleRetrofitError(event, responseEvent, retrofitError)
    }
}
