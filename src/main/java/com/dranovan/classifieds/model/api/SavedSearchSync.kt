package com.dranovan.classifieds.model.api

import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.ApiRequester
import com.dranovan.classifieds.api.event.CarRequestEvents
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.JobRequestEvents
import com.dranovan.classifieds.api.event.KslResponseEvents
import com.dranovan.classifieds.api.event.RequestEvent
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.SavedSearch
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

    @JvmStatic
    fun syncSavedSearches() {
        if (!AppData.currentUser.isLoggedIn) return
        if (!registered) {
            ApiBus.register(this)
            registered = true
        }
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

    override fun postApiRequest(e: RequestEvent) {
        val requestId = RequestEvent.getNewRequestId()
        apiRequestIds.add(requestId)
        ApiBus.postRequest(requestId, e)
    }

    override fun shouldHandleResponseWithRequestId(requestId: Int): Boolean =
        apiRequestIds.contains(requestId)
}
