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
}
