package preferences

import com.dranovan.classifieds.model.UserPreferences

/** The member's stored preferences (home groups) in the app's database; one record at most. */
class UserPreferencesDao {
    suspend fun getUserPreferences(): UserPreferences? = UserPreferences.current()

    suspend fun getPreferences(): UserPreferences? = getUserPreferences()

    /** Replaces the stored record with [preferences]. */
    suspend fun saveUserPreferences(preferences: UserPreferences) {
        preferences.save()
    }

    suspend fun save(preferences: UserPreferences) = saveUserPreferences(preferences)
}
