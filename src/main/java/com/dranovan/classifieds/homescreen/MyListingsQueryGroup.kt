/*
 * Creates and runs one listings query store for each enabled vertical in the "myListings" group,
 * and each store searches by the current user's member id. fetchData creates any missing stores,
 * clears their results if asked, then loads each one. listingQueryStores returns the stores that
 * exist, and listingsQueryStoreForRequestId sends a response to the store that claims its request
 * id. A store is kept in its field after it is made, so later calls to fetchData reuse it.
 */
package com.dranovan.classifieds.homescreen

import android.content.Context
import com.dranovan.classifieds.homescreen.recyclerview.parentrecyclerview.Adapter
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.BaseListingsQueryStore
import com.dranovan.classifieds.model.Vertical

class MyListingsQueryGroup(
    enabledVerticals: List<Vertical>,
    onQueryGroupResultsListener: OnQueryGroupResultsListener
) : QueryGroup(enabledVerticals, "myListings", onQueryGroupResultsListener = onQueryGroupResultsListener) {

    /**
     * Each field stays null while its vertical is not enabled. Once set, it is never reassigned,
     * so every later fetch reuses the same store.
     */
    private var classifiedsListingsQueryStore: BaseListingsQueryStore? = null
    private var carsListingsQueryStore: BaseListingsQueryStore? = null
    private var homesListingsQueryStore: BaseListingsQueryStore? = null
    private var rentalHomesListingsQueryStore: BaseListingsQueryStore? = null
    private var jobsListingsQueryStore: BaseListingsQueryStore? = null

    override fun fetchData(bustCache: Boolean, adapter: Adapter?, context: Context) {
        super.fetchData(bustCache, adapter, context)
        // A store is made only for an enabled vertical that has none yet. For example, with
        // General and Jobs enabled, two stores are made and the other three fields stay null.
        if (classifiedsListingsQueryStore == null && enabledVerticals.contains(Vertical.General)) {
            classifiedsListingsQueryStore = listingsQueryStoreForVertical(Vertical.General, adapter, context)
        }
        if (carsListingsQueryStore == null && enabledVerticals.contains(Vertical.Cars)) {
            carsListingsQueryStore = listingsQueryStoreForVertical(Vertical.Cars, adapter, context)
        }
        if (homesListingsQueryStore == null && enabledVerticals.contains(Vertical.Homes)) {
            homesListingsQueryStore = listingsQueryStoreForVertical(Vertical.Homes, adapter, context)
        }
        if (rentalHomesListingsQueryStore == null && enabledVerticals.contains(Vertical.RentalHomes)) {
            rentalHomesListingsQueryStore = listingsQueryStoreForVertical(Vertical.RentalHomes, adapter, context)
        }
        if (jobsListingsQueryStore == null && enabledVerticals.contains(Vertical.Jobs)) {
            jobsListingsQueryStore = listingsQueryStoreForVertical(Vertical.Jobs, adapter, context)
        }

        // Results are cleared after the creation step, so stores made in this same call are
        // cleared as well. The safe calls skip fields that are still null.
        if (bustCache) {
            classifiedsListingsQueryStore?.clearResults()
            carsListingsQueryStore?.clearResults()
            homesListingsQueryStore?.clearResults()
            rentalHomesListingsQueryStore?.clearResults()
            jobsListingsQueryStore?.clearResults()
        }

        // A store passed here may be null when its vertical is not enabled. Rental homes are
        // loaded before homes, unlike the order used in the rest of this class.
        loadListingsQueryStore(classifiedsListingsQueryStore, adapter, Vertical.General, "")
        loadListingsQueryStore(carsListingsQueryStore, adapter, Vertical.Cars, "")
        loadListingsQueryStore(rentalHomesListingsQueryStore, adapter, Vertical.RentalHomes, "")
        loadListingsQueryStore(homesListingsQueryStore, adapter, Vertical.Homes, "")
        loadListingsQueryStore(jobsListingsQueryStore, adapter, Vertical.Jobs, "")
    }

    override fun listingsQueryStoreForVertical(vertical: Vertical, adapter: Adapter?, context: Context): BaseListingsQueryStore {
        val listingsQueryStore = super.listingsQueryStoreForVertical(vertical, adapter, context)
        // The member id is read from AppData.currentUser only once, when the store is made, not on
        // each fetch.
        listingsQueryStore.memberIdForSearch = AppData.currentUser.memberId
        return listingsQueryStore
    }

    override fun listingQueryStores(): List<BaseListingsQueryStore> {
        // listOfNotNull leaves out stores for verticals that are not enabled, so the list holds
        // between zero and five stores.
        return listOfNotNull(
            classifiedsListingsQueryStore,
            carsListingsQueryStore,
            homesListingsQueryStore,
            rentalHomesListingsQueryStore,
            jobsListingsQueryStore
        )
    }

    override fun listingsQueryStoreForRequestId(requestId: Int): BaseListingsQueryStore? {
        // Stores are checked in a fixed order, and the first that claims the id is returned. The
        // method returns null when no store claims it or when every field is null.
        if (classifiedsListingsQueryStore?.shouldHandleResponseWithRequestId(requestId) == true) {
            return classifiedsListingsQueryStore
        }
        if (carsListingsQueryStore?.shouldHandleResponseWithRequestId(requestId) == true) {
            return carsListingsQueryStore
        }
        if (homesListingsQueryStore?.shouldHandleResponseWithRequestId(requestId) == true) {
            return homesListingsQueryStore
        }
        if (rentalHomesListingsQueryStore?.shouldHandleResponseWithRequestId(requestId) == true) {
            return rentalHomesListingsQueryStore
        }
        if (jobsListingsQueryStore?.shouldHandleResponseWithRequestId(requestId) == true) {
            return jobsListingsQueryStore
        }
        return null
    }
}
