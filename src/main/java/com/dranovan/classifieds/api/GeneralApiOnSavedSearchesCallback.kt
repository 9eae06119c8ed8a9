/*
 * Converts the reply to a saved-searches list request into local SavedSearch objects for the
 * General vertical and posts them as a GeneralResponseEvents.SavedSearches. Parsing and conversion
 * run on a newly started worker thread, and the finished event is handed back to the main looper
 * before posting. Failures skip the thread and go straight to GeneralApi's handleRetrofitError.
 */
package com.dranovan.classifieds.api

import android.os.Handler
import android.os.Looper
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.model.RemoteSavedSearch
import com.dranovan.classifieds.model.SavedSearch
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Class GeneralApiOnSavedSearchesCallback
 *
 * Retrofit callback used by [GeneralApi] associated
 * with the [GeneralRequestEvents.SavedSearches]
 */
internal class GeneralApiOnSavedSearchesCallback(
    private val event: GeneralRequestEvents.SavedSearches,
    private val api: GeneralApi
) : ApiCallback() {

    override fun callSuccess(jsonResponse: JsonResponse, httpResponse: Response) {
        // Parsing and converting the whole list happens on a separate thread rather than on the
        // thread that called callSuccess.
        Thread {
            val responseEvent = GeneralResponseEvents.SavedSearches()

            val jsonArray = jsonResponse.jsonElement
            val remoteSearches = RemoteSavedSearch.fromJsonResult(jsonArray)

            val localSearches = java.util.ArrayList<SavedSearch>()
            for (search in remoteSearches) {
                val generalSearch = search.toLocalSavedSearch(Vertical.General)
                // Searches whose conversion returns null are dropped, so results can hold fewer
                // entries than the JSON array.
                if (generalSearch != null) localSearches.add(generalSearch)
            }

            responseEvent.vertical = Vertical.General
            responseEvent.results = localSearches

            // Posting goes through the main looper, so ApiBus subscribers receive the response on
            // the main thread, not on the worker thread.
            Handler(Looper.getMainLooper()).post { ApiBus.postResponse(event, responseEvent) }
        }.start()
    }

    override fun callFailure(retrofitError: RetrofitError) {
        val responseEvent = GeneralResponseEvents.SavedSearches()
        api.handleRetrofitError(event, responseEvent, retrofitError)
    }
}
