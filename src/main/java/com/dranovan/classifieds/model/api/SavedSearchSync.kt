package com.dranovan.classifieds.model.api

import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.ApiRequester
import com.dranovan.classifieds.api.event.CarRequestEvents
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.JobRequestEvents
import com.dranovan.classifieds.api.event.KslRequestEvents
import com.dranovan.classifieds.api.event.KslResponseEvents
import com.dranovan.classifieds.model.RemoteSavedSearch
import com.dranovan.classifieds.api.event.RequestEvent
import com.dranovan.classifieds.api.event.UserPreferencesRequestEvents
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.CustomizeHomeItem
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.SavedSearch
import com.dranovan.classifieds.model.UserPreferences
import com.dranovan.classifieds.model.Vertical
import com.squareup.otto.Subscribe

/**
 * Brings the signed-in member's saved searches of the verticals that keep them on the server into
 * the local store, replacing that vertical's local copies (AppData.clearLoginInfo clears them
 * again on logout).
 */
object SavedSearchSync : ApiRequester {
    private val apiRequestIds = ArrayList<Int>(3)
    private var registered = false
    /** The device id of each new search sent to the server, by its request id. */
    private val uploads = HashMap<Int, String>()

    @JvmStatic
    fun syncSavedSearches() {
        if (!AppData.currentUser.isLoggedIn) return
        register()
        for (vertical in ListingTypeMeta.getSavedSearchRemoteVerticals()) {
            val request: RequestEvent = when (vertical) {
                Vertical.Cars -> CarRequestEvents.SavedSearches()
                Vertical.Jobs -> JobRequestEvents.SavedSearches()
                Vertical.General -> GeneralRequestEvents.SavedSearches()
                else -> continue
            }
            postApiRequest(request)
        }
    }

    @Subscribe
    fun onSavedSearches(response: KslResponseEvents.SavedSearches) {
        if (!apiRequestIds.remove(response.requestId) || response.hasError()) return
        val vertical = response.vertical ?: return
        val results = response.results ?: return

        val realm = DataStore.getRealm()
        realm.beginTransaction()
        realm.where(SavedSearch::class.java)
            .equalTo("verticalInt", vertical.ordinal)
            .findAll().deleteAllFromRealm()
        realm.copyToRealmOrUpdate(results)
        realm.commitTransaction()
    }

    private fun register() {
        if (!registered) {
            ApiBus.register(this)
            registered = true
        }
    }

    /** The server answers a new search's id: the device's copy and its home group take it, as the older form's onCreateSavedSearch gives it. */
    @Subscribe
    fun onCreateSavedSearch(response: KslResponseEvents.CreateSavedSearch) {
        val deviceId = uploads.remove(response.requestId) ?: return
        val id = response.id?.takeIf { !response.hasError() && it.isNotEmpty() } ?: return
        DataStore.getRealm().executeTransaction { realm ->
            realm.where(SavedSearch::class.java).equalTo("id", deviceId).findFirst()?.let {
                realm.copyToRealmOrUpdate(realm.copyFromRealm(it).apply { this.id = id; isSynced = true })
                it.deleteFromRealm()
            }
            realm.where(CustomizeHomeItem::class.java).equalTo("id", deviceId).findAll().forEach { it.id = id }
        }
        UserPreferences.current()?.let { ApiBus.postRequestWithoutId(UserPreferencesRequestEvents.UpdatePreferences(it)) }
    }

    override fun postApiRequest(e: RequestEvent) {
        val requestId = RequestEvent.getNewRequestId()
        apiRequestIds.add(requestId)
        ApiBus.postRequest(requestId, e)
    }

    override fun shouldHandleResponseWithRequestId(requestId: Int): Boolean =
        apiRequestIds.contains(requestId)

    // used by preferences/UserPreferencesDao.kt and savedsearch/SavedSearchRepository.kt (the current saved-search screen)
    /** Creates a new saved search of a vertical the server keeps them for; the lists then load it from there. */
    fun upload(savedSearch: SavedSearch) {
        if (!AppData.currentUser.isLoggedIn || savedSearch.isSynced) return
        val request: KslRequestEvents.CreateSavedSearch = when (savedSearch.vertical) {
            Vertical.Cars -> CarRequestEvents.CreateSavedSearch().apply { this.savedSearch = RemoteSavedSearch.fromCarSavedSearch(savedSearch) }
            Vertical.General -> GeneralRequestEvents.CreateSavedSearch().apply { this.savedSearch = RemoteSavedSearch.fromGeneralSavedSearch(savedSearch) }
            Vertical.Jobs -> JobRequestEvents.CreateSavedSearch().apply { this.savedSearch = RemoteSavedSearch.fromJobsSavedSearch(savedSearch) }
            else -> return
        }
        register()
        val requestId = RequestEvent.getNewRequestId()
        uploads[requestId] = savedSearch.id
        ApiBus.postRequest(requestId, request)
    }

    /** Deletes saved search [id] on the server where the vertical keeps them there. */
    fun deleteRemote(vertical: Vertical?, id: String) {
        if (!AppData.currentUser.isLoggedIn) return
        val request: RequestEvent = when (vertical) {
            Vertical.Cars -> CarRequestEvents.DeleteSavedSearch().apply { this.id = id }
            Vertical.General -> GeneralRequestEvents.DeleteSavedSearch(id)
            Vertical.Jobs -> JobRequestEvents.DeleteSavedSearch().apply { this.id = id }
            else -> return
        }
        ApiBus.postRequestWithoutId(request)
    }
}
