package savedsearch

import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.SavedSearch
import com.dranovan.classifieds.model.Vertical
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The member's saved searches as the app's database holds them, optionally of one [Vertical] or name. */
class SavedSearchRepository {
    fun getSavedSearches(vertical: Vertical?, name: String?): Flow<List<SavedSearch>?> = flow {
        val realm = DataStore.getRealm()
        var query = realm.where(SavedSearch::class.java)
        if (vertical != null) query = query.equalTo("verticalInt", vertical.ordinal)
        if (name != null) query = query.equalTo("name", name)
        emit(query.findAll().toList())
    }

    // used by feature/details/viewmodels/ListingDetailActivityViewModel.kt
    /** The latest page of each vertical's search results, as the detail pages load them. */
    val results = HashMap<Vertical, List<listing.SrpListItem>>()

    fun updateResults(vertical: Vertical, items: List<listing.SrpListItem>) {
        results[vertical] = items
    }

    // used by feature/savedsearches/CreateSavedSearchActivity.kt
    fun observeByName(vertical: Vertical?, name: String?): Flow<List<SavedSearch>?> = getSavedSearches(vertical, name)

    /** Deletes the stored saved search [id]. */
    fun delete(vertical: Vertical?, id: String) {
        DataStore.getRealm().executeTransaction { realm ->
            realm.where(SavedSearch::class.java).equalTo("id", id).findAll().forEach { it.deleteFromRealm() }
        }
        com.dranovan.classifieds.model.api.SavedSearchSync.deleteRemote(vertical, id)
    }

    /** Sends a saved search's alert settings to the vertical's API (General, Cars and Jobs keep them remotely). */
    fun updateAlertSettings(vertical: Vertical, request: com.dranovan.classifieds.api.event.KslRequestEvents.UpdateAlertSettings?) {
        request ?: return
        val event = when (vertical) {
            Vertical.General -> com.dranovan.classifieds.api.event.GeneralRequestEvents.UpdateAlertSettings()
            Vertical.Cars -> com.dranovan.classifieds.api.event.CarRequestEvents.UpdateAlertSettings()
            Vertical.Jobs -> com.dranovan.classifieds.api.event.JobRequestEvents.UpdateAlertSettings()
            else -> return
        }
        event.savedSearchId = request.savedSearchId
        event.emailActive = request.emailActive
        event.emailFrequency = request.emailFrequency
        event.pushActive = request.pushActive
        event.pushFrequency = request.pushFrequency
        com.dranovan.classifieds.api.ApiBus.postRequestWithoutId(event)
    }
}
