/*
 * Builds home-screen rows that each load listings for one vertical through a
 * BaseListingsQueryStore and push the results into the parent recycler view Adapter as a child
 * item keyed by ChildItem.id(vertical, groupType, groupId). A subclass exposes its stores through
 * listingQueryStores and creates each with listingsQueryStoreForVertical, which configures the
 * store and attaches a listener; loadListingsQueryStore then starts the first request. The
 * listener filters results with HomeScreenFilterRules, maps them to adapter row models capped at
 * MAX_CHILD_LISTINGS, and reports empty results to the optional OnQueryGroupResultsListener.
 * destroy detaches the listeners and releases every store from AppData.
 */
package com.dranovan.classifieds.homescreen

import android.content.Context
import com.dranovan.classifieds.analytics.CommerceAnalytics
import com.dranovan.classifieds.api.event.ResponseEvent
import com.dranovan.classifieds.homescreen.recyclerview.parentrecyclerview.Adapter
import com.dranovan.classifieds.homescreen.recyclerview.parentrecyclerview.data.ChildItem
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.BaseListingsQueryStore
import com.dranovan.classifieds.model.CommunityListing
import com.dranovan.classifieds.model.FloorPlanListing
import com.dranovan.classifieds.model.JobListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.RentalHomeListing
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.ListingTypeMeta

/**
 * groupType and groupId, together with the vertical, form the ChildItem id that every adapter
 * update here targets, so they must match the id used when the row was added to the adapter.
 */
abstract class QueryGroup(
    val enabledVerticals: List<Vertical>,
    val groupType: String,
    val groupId: String = "",
    val onQueryGroupResultsListener: OnQueryGroupResultsListener?
) {

    companion object {
        /**
         * Cap on listings per row, applied both to the impressions logged in onListingsAdded and
         * to the rows handed to the adapter in onListingsUpdated.
         */
        const val MAX_CHILD_LISTINGS = 12
    }

    /**
     * Called both when filtering leaves nothing to show after listings arrive and when the store
     * reports empty results.
     */
    interface OnQueryGroupResultsListener {
        fun onQueryGroupResultsNoListingsFound(vertical: Vertical, groupType: String, groupId: String)
    }

    /**
     * With bustCache the adapter cache is cleared and this group's "no listings" rows are turned
     * back into child items; without it nothing happens here.
     */
    open fun fetchData(bustCache: Boolean, adapter: Adapter?, context: Context) {
        if (bustCache) {
            adapter?.bustCache()
            adapter?.replaceAllNoListingItemsWithChildItemsInGroup(groupId)
        }
    }

    /**
     * Only stores that have refine options for exactly this vertical are copied into AppData;
     * stores with null refineOptions are skipped.
     */
    open fun updateSearchOptions(vertical: Vertical) {
        listingQueryStores().forEach { queryStore ->
            queryStore.refineOptions?.let { refineOptions ->
                if (refineOptions.vertical == vertical) {
                    AppData.setSearchOptions(refineOptions, vertical)
                }
            }
        }
    }

    /**
     * Default does nothing.
     */
    open fun updateRefineOptionsForSrp(vertical: Vertical) {}

    /**
     * With this empty default, updateSearchOptions and destroy do nothing until a subclass returns
     * its stores.
     */
    open fun listingQueryStores(): List<BaseListingsQueryStore> {
        return emptyList()
    }

    /**
     * Default finds no store for any request id.
     */
    open fun listingsQueryStoreForRequestId(requestId: Int): BaseListingsQueryStore? {
        return null
    }

    /**
     * Listeners are removed before each store is destroyed, so no callback from a released store
     * reaches the adapter.
     */
    open fun destroy() {
        listingQueryStores().forEach { queryStore ->
            queryStore.removeListeners()
            AppData.destroyListingsQueryStore(queryStore.storeId)
        }
    }

    /**
     * Hook for subclasses to use their own BaseListingsQueryStore.
     *
     * @return an instance of BaseListingsQueryStore or a subclass
     */
    protected open fun listingsQueryStore(): BaseListingsQueryStore =
        AppData.createBaseListingQueryStore()

    /**
     * The store is set up for the first page with the vertical's default sort, dealer info merged,
     * no member filter and its own commerce logging off, since impressions are logged by the
     * listener instead. The listener receives this same store so it can read its listings; no
     * request is sent until loadListingsQueryStore is called.
     */
    protected open fun listingsQueryStoreForVertical(vertical: Vertical, adapter: Adapter?, context: Context): BaseListingsQueryStore {
        val listingsQueryStore = listingsQueryStore()
        listingsQueryStore.vertical = vertical
        listingsQueryStore.logCommerceAnalytics = false
        listingsQueryStore.memberIdForSearch = null
        listingsQueryStore.initRequestPage()
        listingsQueryStore.mergeDealerInfo = true
        listingsQueryStore.sortKey = ListingTypeMeta.defaultSortKey(vertical)
        listingsQueryStore.addListener(listingsQueryStoreListenerForVertical(vertical, adapter, listingsQueryStore, context))
        return listingsQueryStore
    }

    /**
     * A request is made only when the store has no listings and is still on its initial request,
     * so a row that already holds, say, 5 listings is not refetched; a null store does nothing.
     */
    protected open fun loadListingsQueryStore(queryStore: BaseListingsQueryStore?, adapter: Adapter?, vertical: Vertical, groupId: String) {

        val listings = queryStore?.listings
        if ((listings == null || listings.isEmpty()) && queryStore?.isInitialRequest == true) {
            // The row shows its progress view before the requery so the user sees loading while
            // results are pending.
            adapter?.updateChildItem(ChildItem.id(vertical, groupType, groupId), showProgressView = true, listings = null)
            queryStore.clearResultsAndRequery()
        }
    }

    protected open fun listingsQueryStoreListenerForVertical(vertical: Vertical,
                                                             adapter: Adapter?,
                                                             queryStore: BaseListingsQueryStore?,
                                                             context: Context): BaseListingsQueryStore.ListingsQueryStoreListener {
        return object : BaseListingsQueryStore.ListingsQueryStoreListener {
            override fun onListingsAdded() {
                // Listings are filtered then capped; for example 20 listings with 15 passing the
                // rules give 12. This callback only reports empties and logs impressions; it never
                // updates the adapter.
                val listings = queryStore?.listings
                    ?.filter { listing ->
                        HomeScreenFilterRules.shouldDisplayListing(listing, groupType)
                    }
                    ?.take(MAX_CHILD_LISTINGS)

                // Covers a null store as well as a result where every listing was filtered out.
                if (listings.isNullOrEmpty()) {
                    onQueryGroupResultsListener?.onQueryGroupResultsNoListingsFound(vertical, groupType, groupId)
                }

                // An empty filtered list still reaches logImpressionsEvent; only a null store
                // skips logging.
                listings?.let {
                    CommerceAnalytics.logImpressionsEvent(it, page = 0, displayLocation = "homescreen", rowTag = groupType)
                }
            }

            @Suppress("Detekt.ComplexMethod")
            override fun onListingsUpdated() {
                // The adapter is updated whenever the store has any listings, even if all of them are filtered out
                val allListings = queryStore?.listings
                // Filtering happens once here, but the adapter check below uses the unfiltered
                // allListings.
                val listings = allListings
                    ?.filter { listing ->
                        HomeScreenFilterRules.shouldDisplayListing(listing, groupType)
                    }

                when (vertical) {
                    // Job rows are shuffled before capping, so when more than 12 pass the filter,
                    // the 12 shown can change on every update.
                    Vertical.Jobs -> {
                        val listingsForAdapter = listings
                            ?.map {
                                // Every listing in the Jobs vertical is cast to JobListing to read
                                // company and location fields.
                                it as JobListing
                            }
                            ?.map {
                                com.dranovan.classifieds.homescreen.recyclerview.data.JobListing(
                                    listingId = it.idForDetailCall,
                                    title = it.listingDetailTitle,
                                    company = it.companyName,
                                    city = it.city,
                                    state = it.state,
                                    createdTimeAgo = it.createdTimeAgo,
                                    vertical = it.vertical,
                                    groupType = groupType
                                )
                            }
                            ?.shuffled()

                        // If every job was filtered out, the adapter still receives an empty list,
                        // clearing the progress view.
                        listingsForAdapter?.let { jobListings ->
                            if (!allListings.isNullOrEmpty()) {
                                adapter?.updateChildItem(
                                    id = ChildItem.id(vertical, groupType, groupId),
                                    showProgressView = false,
                                    listings = jobListings.take(MAX_CHILD_LISTINGS)
                                )
                            }
                        }


                    }
                    else -> {
                        val listingsForAdapter = listings?.map {
                            // Rental homes and communities use their full address as title,
                            // becoming null if the listing is not of the expected class; other
                            // verticals use listingDetailTitle.
                            val title = when (it.vertical) {
                                Vertical.RentalHomes -> (it as? RentalHomeListing)?.fullAddress
                                Vertical.Communities -> (it as? CommunityListing)?.fullAddress
                                else -> it.listingDetailTitle
                            }

                            // Homes, communities and rental homes rows get no subtitle; every
                            // other vertical shows city and state.
                            val subtitle = when (it.vertical) {
                                Vertical.Homes,
                                Vertical.Communities,
                                Vertical.RentalHomes -> null
                                else -> it.formattedCityState
                            }
                            // Floor plans are keyed by slug and carry their community slug; all
                            // other rows use idForDetailCall as the id.
                            if (it.vertical == Vertical.FloorPlans && it is FloorPlanListing) {
                                com.dranovan.classifieds.homescreen.recyclerview.data.FloorPlanListing(
                                    listingId = it.slug,
                                    title = title,
                                    subtitle = subtitle,
                                    thumbnailUrl = it.thumbnailUrl,
                                    price = it.price,
                                    communitySlug = it.communitySlug,
                                    vertical = it.vertical,
                                    groupType = groupType
                                )
                            } else {
                                com.dranovan.classifieds.homescreen.recyclerview.data.Listing(
                                    listingId = it.idForDetailCall,
                                    title = title,
                                    subtitle = subtitle,
                                    thumbnailUrl = it.thumbnailUrl,
                                    price = it.price,
                                    vertical = it.vertical,
                                    groupType = groupType)
                            }
                        }

                        // As with jobs, an empty filtered list still updates the row when the
                        // store itself holds listings.
                        listingsForAdapter?.let { childListings ->
                            if (!allListings.isNullOrEmpty()) {
                                adapter?.updateChildItem(
                                    id = ChildItem.id(vertical, groupType, groupId),
                                    showProgressView = false,
                                    listings = childListings.take(MAX_CHILD_LISTINGS)
                                )

                            }
                        }
                    }
                }

            }

            /**
             * The store's own empty-result signal goes straight to the group listener without
             * touching the adapter.
             */
            override fun onListingsEmptyResults() {
                onQueryGroupResultsListener?.onQueryGroupResultsNoListingsFound(vertical, groupType, groupId)
            }

            override fun onClearResultsForRequery() {}

            /**
             * After the shared error handling, the row's progress view is hidden and its listings
             * cleared.
             */
            override fun onListingsQueryError(event: ResponseEvent) {
                HomeScreenApiError.invalidResponseAndHandle(queryStore, context, event)
                adapter?.updateChildItem(ChildItem.id(vertical, groupType, groupId), false, listings = null)
            }

            override fun onListingLocationsUpdated() {}

            override fun onExistingListingsChanged() {}

            /**
             * Featured-id failures are handled the same way as query errors.
             */
            override fun onFeaturedIdsError(event: ResponseEvent) {
                HomeScreenApiError.invalidResponseAndHandle(queryStore, context, event)
                adapter?.updateChildItem(ChildItem.id(vertical, groupType, groupId), false, listings = null)
            }
        }
    }

}
