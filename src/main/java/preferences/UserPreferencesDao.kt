package preferences

import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.UserPreferences
import io.realm.RealmModel

/** The member's stored preferences (home groups) in the app's database; one record at most. */
class UserPreferencesDao {
    suspend fun getUserPreferences(): UserPreferences? = UserPreferences.current()

    suspend fun getPreferences(): UserPreferences? = getUserPreferences()

    /** Replaces the stored record with [preferences]. */
    suspend fun saveUserPreferences(preferences: UserPreferences) {
        preferences.save()
    }

    suspend fun save(preferences: UserPreferences) = saveUserPreferences(preferences)

    /** Stores [item] (a saved search, preferences ...) in the app's database, replacing its old copy. */
    fun insertOrUpdate(item: RealmModel) {
        DataStore.realm.executeTransaction { it.insertOrUpdate(item) }
        // A new saved search of a vertical the server keeps them for goes to the server too.
        if (item is com.dranovan.classifieds.model.SavedSearch) com.dranovan.classifieds.model.api.SavedSearchSync.upload(item)
    }
}
