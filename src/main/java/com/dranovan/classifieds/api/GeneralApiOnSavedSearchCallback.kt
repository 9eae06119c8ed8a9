/*
 * Turns the server's reply to a single saved-search request into a
 * GeneralResponseEvents.SavedSearch tagged with the request's id and the General vertical, and
 * posts it on ApiBus paired with the originating request event. On failure it builds a response
 * event of the same type and passes it, with the error, to the owning GeneralApi's
 * handleRetrofitError.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.model.RemoteSavedSearch
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Class GeneralApiOnSavedSearchCallback
 *
 * Retrofit callback used by [GeneralApi] associated
 * with the [GeneralRequestEvents.SavedSearch]
 */
internal class GeneralApiOnSavedSearchCallback(
        private val event: GeneralRequestEvents.SavedSearch,
        private val api: GeneralApi
) : ApiCallback() {

    override fun callSuccess(jsonResponse: JsonResponse, httpResponse: Response) {
        val responseEvent = GeneralResponseEvents.SavedSearch(event.id, Vertical.General)

        val jsonSavedSearch = jsonResponse.jsonElement
        // With no JSON body, savedSearch is never assigned here, yet the response event is still
        // posted, so listeners must cope with an empty result.
        if (jsonSavedSearch != null) {
            val remoteSavedSearch = RemoteSavedSearch.fromJson(jsonSavedSearch)
            responseEvent.savedSearch = remoteSavedSearch.toLocalSavedSearch(Vertical.General)
        }

        ApiBus.postResponse(event, responseEvent)
    }

    override fun callFailure(retrofitError: RetrofitError) {
        val responseEvent = GeneralResponseEvents.SavedSearch(event.id, Vertical.General)
        api.handleRetrofitError(event, responseEvent, retrofitError)
    }
}
