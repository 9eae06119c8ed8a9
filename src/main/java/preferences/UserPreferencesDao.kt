package preferences

import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.UserPreferences
import io.realm.RealmModel

/**
 * The user's preferences (the home screen's sections) and saved searches as the device keeps
 * them, in the app's Realm.
 */
class UserPreferencesDao {

    /** A detached copy of the stored preferences, or null when none are stored. */
    fun getUserPreferences(): UserPreferences? {
        val realm = DataStore.realm
        return realm.where(UserPreferences::class.java).findFirst()?.let { realm.copyFromRealm(it) }
    }

    fun getPreferences(): UserPreferences? = getUserPreferences()

    /** Replaces the stored preferences (they are kept under their type). */
    fun saveUserPreferences(preferences: UserPreferences) = insertOrUpdate(preferences)

    fun save(preferences: UserPreferences) = insertOrUpdate(preferences)

    fun insertOrUpdate(item: RealmModel) {
        DataStore.realm.executeTransaction { it.insertOrUpdate(item) }
    }
}
