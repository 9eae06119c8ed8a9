package home

import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.CarRequestEvents
import com.dranovan.classifieds.api.event.CommunityRequestEvents
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.HomeRequestEvents
import com.dranovan.classifieds.api.event.JobRequestEvents
import com.dranovan.classifieds.api.event.KslResponseEvents
import com.dranovan.classifieds.api.event.ListingsResponseEvent
import com.dranovan.classifieds.api.event.ListingsSearchRequestEvent
import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.dranovan.classifieds.api.event.RequestEvent
import com.dranovan.classifieds.api.event.ResponseEvent
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.SavedSearch
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.ListingTypeMeta
import com.squareup.otto.Subscribe
import kotlinx.coroutines.CompletableDeferred

/**
 * Loads the listings of one home section from the back end through the API bus: "featured" the
 * vertical's featured listings, "favorites" the member's favourites, "myListings" the member's
 * own, "savedSearch" the new matches of a saved search ([savedSearchId]).
 */
class HomeSectionLoader(
    private val type: String,
    private val vertical: Vertical,
    private val savedSearchId: String?,
    private val memberId: String?,
) {
    private var result = CompletableDeferred<ResponseEvent?>()
    private var request: RequestEvent? = null

    /** The section's listings (at most [MAX_LISTINGS]); empty when the vertical has none of this kind or the load failed. */
    suspend fun load(): List<Listing> {
        val request = request() ?: return emptyList()
        if (request is ListingsSearchRequestEvent) {
            request.perPage = MAX_LISTINGS
            // favourites count their pages from their own base; rentals have none there and keep theirs
            request.pageNum = if (type == "favorites" && vertical != Vertical.RentalHomes) ListingTypeMeta.getFirstListingPageNumberForFavorites(vertical)
                else ListingTypeMeta.getFirstListingPageNumber(vertical)
        }
        if (type == "featured" && vertical == Vertical.Cars) {
            // featured cars as the results ask for them: their ids first, then those listings
            val ids = send(CarRequestEvents.FeaturedListingIdsSearch().apply { perPage = MAX_LISTINGS }) as ListingsResponseEvent<*>?
            request.requestIds = ids?.listings.orEmpty().filterIsInstance<String>().ifEmpty { return emptyList() }
        }
        val event = send(request) as ListingsResponseEvent<*>?
        // featured jobs come in the jobs search's own featured block
        val listings = if (type == "featured" && vertical == Vertical.Jobs) event?.featuredListings else event?.listings
        return listings.orEmpty().filterIsInstance<Listing>().take(MAX_LISTINGS)
    }

    /** A saved-search section's title: the saved search's name, from the device or else (General, Cars, Jobs) from the back end. */
    suspend fun savedSearchName(): String? {
        val id = savedSearchId?.takeIf { type == "savedSearch" } ?: return null
        DataStore.getRealm().where(SavedSearch::class.java).equalTo("id", id).findFirst()?.let { return it.name }
        val request = when (vertical) {
            Vertical.General -> GeneralRequestEvents.SavedSearch(id)
            Vertical.Cars -> CarRequestEvents.SavedSearch().apply { this.id = id }
            Vertical.Jobs -> JobRequestEvents.SavedSearch().apply { this.id = id }
            else -> return null
        }
        return (send(request) as KslResponseEvents.SavedSearch?)?.savedSearch?.name
    }

    /** Posts [request] and waits for its answer (null on an error). */
    private suspend fun send(request: RequestEvent): ResponseEvent? {
        this.request = request
        result = CompletableDeferred()
        ApiBus.register(this)
        try {
            ApiBus.postRequest(RequestEvent.getNewRequestId(), request)
            return result.await()
        } finally {
            ApiBus.unregister(this)
        }
    }

    @Subscribe
    fun onListings(event: ListingsResponseEvent<*>) = onResponse(event)

    @Subscribe
    fun onSavedSearch(event: KslResponseEvents.SavedSearch) = onResponse(event)

    private fun onResponse(event: ResponseEvent) {
        if (event.requestId != request?.requestId || result.isCompleted) return
        result.complete(if (event.hasError()) null else event)
    }

    private fun request(): ListingsSearchRequestEvent? = when (type) {
        "featured" -> search()?.apply { featured = true }
        "myListings" -> memberId?.let { id -> search()?.apply { this.memberId = id } }
        "favorites" -> when (vertical) {
            Vertical.General -> GeneralRequestEvents.UserFavoriteListingsSearch()
            Vertical.Cars -> CarRequestEvents.UserFavoriteListingsSearch()
            Vertical.Communities -> CommunityRequestEvents.UserFavoriteListingsSearch()
            Vertical.Homes -> HomeRequestEvents.UserFavoriteListingsSearch()
            Vertical.RentalHomes -> RentalHomeRequestEvents.UserFavoriteListingsSearch()
            Vertical.Jobs -> JobRequestEvents.UserFavoriteListingsSearch()
            else -> null
        }
        "savedSearch" -> savedSearchId?.let { id ->
            when (vertical) {
                Vertical.General -> GeneralRequestEvents.AlertListingsSearch(id)
                Vertical.Cars -> CarRequestEvents.AlertListingsSearch().apply { savedSearchId = id }
                Vertical.Jobs -> JobRequestEvents.AlertListingsSearch().apply { savedSearchId = id }
                else -> null
            }
        }
        else -> null
    }

    private fun search(): ListingsSearchRequestEvent? = when (vertical) {
        Vertical.General -> GeneralRequestEvents.ListingsSearch()
        Vertical.Cars -> CarRequestEvents.ListingsSearch()
        Vertical.Communities -> CommunityRequestEvents.ListingsSearch()
        Vertical.Homes -> HomeRequestEvents.ListingsSearch()
        Vertical.RentalHomes -> RentalHomeRequestEvents.ListingsSearch()
        Vertical.Jobs -> JobRequestEvents.ListingsSearch()
        else -> null
    }

    companion object {
        const val MAX_LISTINGS = 12
    }
}
