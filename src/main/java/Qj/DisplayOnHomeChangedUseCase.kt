package Qj

import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.UserPreferencesRequestEvents
import com.dranovan.classifieds.model.SavedSearch
import com.dranovan.classifieds.model.UserPreferences

/** Shows a saved search on the customised home screen or takes it off, and sends the preferences to the API. */
class DisplayOnHomeChangedUseCase {
    fun execute(savedSearch: SavedSearch, displayOnHome: Boolean) {
        if (displayOnHome) UserPreferences.add(savedSearch) else UserPreferences.remove(savedSearch)
        UserPreferences.current()?.let { ApiBus.postRequestWithoutId(UserPreferencesRequestEvents.UpdatePreferences(it)) }
    }
}
