package datarepo

import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.CarRequestEvents
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.KslResponseEvents
import com.dranovan.classifieds.api.event.RequestEvent
import com.dranovan.classifieds.model.Vertical
import com.squareup.otto.Subscribe
import kotlinx.coroutines.CompletableDeferred
import refine.SearchRefinement
import refineutil.RefineUtils

/** Data the home screen loads on demand from the back end: a saved search to open from its alert. */
class DataRepository {

    /**
     * The saved search [id] of [vertical] as a search refinement (its filters and search link);
     * null when the vertical keeps no saved searches, the id is empty or the search is gone.
     */
    suspend fun getSavedSearch(id: String?, vertical: Vertical): SearchRefinement? {
        if (id.isNullOrEmpty()) return null
        val request: RequestEvent = when (vertical) {
            Vertical.General -> GeneralRequestEvents.SavedSearch(id)
            Vertical.Cars -> CarRequestEvents.SavedSearch().apply { this.id = id }
            else -> return null
        }
        val response = SavedSearchResponse(request)
        ApiBus.register(response)
        try {
            ApiBus.postRequest(RequestEvent.getNewRequestId(), request)
            val event = response.result.await()
            val params = event.savedSearch?.refineOptions?.toQueryMap() ?: return null
            val values = params.map { (name, value) -> SearchRefinement.Value(name, value) }
            return SearchRefinement(vertical, RefineUtils.searchLink(vertical, params), values)
        } finally {
            ApiBus.unregister(response)
        }
    }

    private class SavedSearchResponse(private val request: RequestEvent) {
        val result = CompletableDeferred<KslResponseEvents.SavedSearch>()

        @Subscribe
        fun onSavedSearch(event: KslResponseEvents.SavedSearch) {
            if (event.requestId == request.requestId) result.complete(event)
        }
    }
}
