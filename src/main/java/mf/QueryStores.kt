package mf

import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.BaseListingsQueryStore
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.api.event.ResponseEvent

/** A screen that shows the listings of a [QueryStoreEntry] and follows their changes. */
interface ListingListener {
    fun onListingChanged(listing: Listing)

    fun onListingsEmpty()

    fun onListingsLoaded(listings: ArrayList<Listing>?)

    fun onDataRefresh()
}

/**
 * The listings of one results query (a store of AppData, found by its id), as a screen that pages
 * through them sees it: its [listings], and the [listeners] told when they change.
 */
class QueryStoreEntry(val store: BaseListingsQueryStore) : BaseListingsQueryStore.ListingsQueryStoreListener {
    val listeners: MutableList<ListingListener> = mutableListOf()

    val listings: List<Listing> get() = store.listings

    init {
        store.addListener(this)
    }

    /** Tells the listeners that [listing], one of this entry's listings, changed. */
    fun notifyChanged(listing: Listing) = listeners.toList().forEach { it.onListingChanged(listing) }

    private fun notifyLoaded() = listeners.toList().forEach { it.onListingsLoaded(store.listings) }

    override fun onListingsUpdated() = notifyLoaded()

    override fun onListingsAdded() = notifyLoaded()

    override fun onListingsEmptyResults() = listeners.toList().forEach { it.onListingsEmpty() }

    override fun onListingLocationsUpdated() {}

    override fun onClearResultsForRequery() {}

    override fun onExistingListingsChanged() = listeners.toList().forEach { it.onDataRefresh() }

    override fun onListingsQueryError(responseEvent: ResponseEvent?) {}

    override fun onFeaturedIdsError(responseEvent: ResponseEvent?) {}
}

/** Finds the query stores that result lists hand on by id, and changes a listing in all of them. */
class QueryStoreManager {
    private val entries = HashMap<Int, QueryStoreEntry>()

    /** The entry of the store with [storeId]; null when AppData holds no such store (any more). */
    fun getQueryStore(storeId: Int): QueryStoreEntry? {
        val store = AppData.getListingQueryStoreWithId(storeId) ?: return null.also { entries.remove(storeId) }
        val entry = entries[storeId]
        if (entry != null && entry.store === store) return entry
        return QueryStoreEntry(store).also { entries[storeId] = it }
    }

    fun find(storeId: Int): QueryStoreEntry? = getQueryStore(storeId)

    /** Marks the listing [listingId] favourite (followed) or not in every entry that holds it. */
    fun updateItemInStores(listingId: String, followed: Boolean) {
        for (entry in entries.values) {
            for (listing in entry.listings) {
                if (listing.id == listingId) {
                    listing.favorite = followed
                    entry.notifyChanged(listing)
                }
            }
        }
    }
}
