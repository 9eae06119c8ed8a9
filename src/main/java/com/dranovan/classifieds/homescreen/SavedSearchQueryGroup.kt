/*
 * Builds a home-screen query group for one saved search in one vertical, and listens on ApiBus
 * from construction until destroy(). fetchData() creates the group's single listings query store
 * on first use, then takes one of two paths. If the saved search is in the local Realm store, or
 * was already set on savedSearch, it copies its name and refine options into the header and store
 * and requeries. Otherwise it posts a vertical-specific SavedSearch request and keeps weak
 * references to the adapter and context, so fetch() can later rerun the fetch with them.
 */
package com.dranovan.classifieds.homescreen

import android.content.Context

import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.CarRequestEvents
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.JobRequestEvents
import com.dranovan.classifieds.api.event.RequestEvent
import com.dranovan.classifieds.homescreen.recyclerview.parentrecyclerview.Adapter
import com.dranovan.classifieds.homescreen.recyclerview.parentrecyclerview.data.ChildItem
import com.dranovan.classifieds.homescreen.recyclerview.parentrecyclerview.data.HeaderItem
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.BaseListingsQueryStore
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.RefineOptions
import com.dranovan.classifieds.model.SavedSearch
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.ListingTypeMeta

import java.lang.ref.WeakReference

/**
 * The parent gets a one-element vertical list, the fixed group type "savedSearch", and the saved
 * search id as the group id.
 */
class SavedSearchQueryGroup(val vertical: Vertical, val id: String, onQueryGroupResultsListener: QueryGroup.OnQueryGroupResultsListener?) : QueryGroup(listOf(vertical), "savedSearch", id, onQueryGroupResultsListener) {

    /**
     * Created lazily by the first fetchData() call and reused afterwards, so this group has at
     * most one store.
     */
    private var listingsQueryStore: BaseListingsQueryStore? = null
    /**
     * Held weakly so that a pending saved-search request does not keep the adapter or context
     * alive; fetch() does nothing once the context has been collected.
     */
    private var fetchAdapter: WeakReference<Adapter>? = null
    private var fetchContext: WeakReference<Context>? = null

    /**
     * Stays null until it is loaded locally or set from outside; while it is null, each
     * fetchData() call posts the request again.
     */
    var savedSearch: SavedSearch? = null

    init {
        ApiBus.register(this)
    }

    override fun destroy() {
        super.destroy()

        ApiBus.unregister(this)
    }

    /**
     * Always busts the cache and reuses the adapter and context captured by the last fetchData()
     * call that found no saved search.
     */
    fun fetch() {
        fetchContext?.get()?.let { context ->
            fetchData(true, fetchAdapter?.get(), context)
        }
    }

    /**
     * Returns the first SavedSearch row whose "id" matches this group's id, or null if no row
     * matches.
     */
    fun localSavedSearch(): SavedSearch? = DataStore.getRealm().where(SavedSearch::class.java).equalTo("id", id).findFirst()

    override fun fetchData(bustCache: Boolean, adapter: Adapter?, context: Context) {
        super.fetchData(bustCache, adapter, context)

        // Inherited factory; runs only on the first fetch, so later calls keep the same store and
        // its refine options.
        if (listingsQueryStore == null) {
            listingsQueryStore = listingsQueryStoreForVertical(vertical, adapter, context)
        }

        if (bustCache) {
            listingsQueryStore?.clearResults()
        }

        // Marks the child item only while the store holds no listings and has not yet made a
        // request.
        if (listingsQueryStore?.listings.isNullOrEmpty() && listingsQueryStore?.isInitialRequest() == true) {
            adapter?.updateChildItem(ChildItem.id(vertical, groupType, id), true, null)
        }

        // For verticals whose saved searches are remote, a value set earlier on savedSearch is
        // kept rather than reloaded from Realm.
        if (!ListingTypeMeta.isSavedSearchRemote(vertical)) {
            savedSearch = localSavedSearch()
        }

        if (savedSearch == null) {
            fetchAdapter = WeakReference(adapter)
            fetchContext = WeakReference(context)

            // Only General, Cars and Jobs have a request event; for any other vertical nothing is
            // posted and the group stays without a saved search.
            val eventRx: RequestEvent? = when (vertical) {
                Vertical.General -> GeneralRequestEvents.SavedSearch(id)
                Vertical.Cars -> CarRequestEvents.SavedSearch().apply {
                    id = this@SavedSearchQueryGroup.id
                }
                Vertical.Jobs -> JobRequestEvents.SavedSearch().apply {
                    id = this@SavedSearchQueryGroup.id
                }
                else -> null
            }

            eventRx?.let {
                ApiBus.postRequestWithoutId(it)
            }
        } else if (listingsQueryStore?.listings.isNullOrEmpty()) {
            adapter?.updateHeaderItem(HeaderItem.id(vertical, groupType, groupId), savedSearch!!.name)
            listingsQueryStore?.refineOptions = savedSearch!!.refineOptions
            listingsQueryStore?.clearResultsAndRequery()
        }
    }

    override fun updateRefineOptionsForSrp(vertical: Vertical) {
        // Ignores the vertical argument and deep-copies the store's options, so later edits on the
        // results page do not change this group's store.
        listingsQueryStore?.refineOptions?.let { refineOptions ->
            AppData.resultRefineOptions = RefineOptions.deepCopy(refineOptions)
        }
    }

    /**
     * Returns an empty list before the first fetch and a single store after it.
     */
    override fun listingQueryStores(): List<BaseListingsQueryStore> {
        val queryStores = mutableListOf<BaseListingsQueryStore>()
        listingsQueryStore?.let {
            queryStores.add(it)
        }
        return queryStores
    }

    override fun listingsQueryStoreForRequestId(requestId: Int): BaseListingsQueryStore? {
        // Claims a response only if the store says the request id is its own; otherwise returns
        // null.
        return if (listingsQueryStore?.shouldHandleResponseWithRequestId(requestId) == true) listingsQueryStore else null
    }
}
