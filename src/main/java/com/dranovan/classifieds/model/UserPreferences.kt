/*
 * Keeps the home-screen layout as one Realm record: an ordered list of groups, each with a type
 * and items that name a vertical and an optional id. The companion functions look up the stored
 * record with current() and hand the work to its instance methods. Each instance method changes
 * homeGroups inside a Realm transaction and writes the record back with copyToRealmOrUpdate. If a
 * step fails, the method cancels any open transaction and prints the stack trace. buildFromJson
 * reads the server's shape, and toJson writes only the homeScreen array.
 */
package com.dranovan.classifieds.model

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.dranovan.classifieds.helper.JsonHelper
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required
import java.util.Locale

/**
 * type is the primary key, and every instance built in this file uses DEFAULT_TYPE, so each save
 * replaces that single record rather than adding another.
 */
open class UserPreferences (

    @PrimaryKey
    @Required
    var type: String = DEFAULT_TYPE,

    var homeGroups: RealmList<CustomizeHomeGroup> =  RealmList()

): RealmObject() {

    /** As the customise screens build it; [showClassifiedOnHome] (1: classifieds sections on home) is not stored. */
    constructor(homeGroups: RealmList<CustomizeHomeGroup>, showClassifiedOnHome: Int) : this(DEFAULT_TYPE, homeGroups)

    /** The home groups, under the name the customise screens use. */
    val groups: List<CustomizeHomeGroup>
        get() = homeGroups

    companion object {
        const val DEFAULT_TYPE = "default"

        // Builds preferences from a 'userPreferences' JSON object; null if it holds no home groups
        fun buildFromJson(jsonElement: JsonElement?): UserPreferences? {
            // Gson's asJsonObject throws if the element is present but is not a JSON object.
            val data = jsonElement?.asJsonObject
            val type = JsonHelper.getStringFromObject(data, "type", "")

            val attributes = JsonHelper.getJsonObjectUnderElement(data, "attributes")
            // A missing type falls back to "", so only an element whose type is exactly
            // "userPreferences" and that has attributes is parsed.
            if (type == "userPreferences" && attributes != null) {
                val homeScreen = JsonHelper.getJsonArrayUnderObject(attributes, "homeScreen")
                homeScreen?.let {rawHomeScreen ->
                    val homeGroups = rawHomeScreen.mapNotNull{ item -> CustomizeHomeGroup.buildFromJson(item) }
                    // An empty homeScreen array, or one whose entries are all rejected, yields
                    // null rather than empty preferences.
                    if (homeGroups.isNotEmpty()) {
                        return UserPreferences(DEFAULT_TYPE, RealmList(*homeGroups.toTypedArray()))
                    }
                }
            }
            return null
        }

        // Stores default preferences holding the given home groups
        fun save(homeGroups: List<CustomizeHomeGroup>) {
            val userPrefs = UserPreferences(DEFAULT_TYPE, RealmList(*homeGroups.toTypedArray()))
            userPrefs.save()
        }

        fun add(savedSearch: SavedSearch) {
            // With no stored record, the four default featured groups are saved first, so the
            // saved search lands after them at index 4. current() is queried again because save
            // stores a new record.
            if (current() == null) {
                save(defaultHomeGroups())
            }

            current()?.add(savedSearch)
        }

        fun add(type: String, vertical: Vertical, id: String? = null, atIndex: Int?) {
            // Unlike add(savedSearch), this does nothing when no record has been stored yet.
            current()?.add(type, vertical, id, atIndex)
        }

        fun remove(savedSearch: SavedSearch): Boolean {
            // Reports false when nothing is stored.
            return current()?.remove(savedSearch) ?: false
        }

        fun remove(type: String, vertical: Vertical, id: String? = null): Int? {
            return current()?.remove(type, vertical, id)
        }

        fun clear() {
            // A throwaway instance is built only to reach clear(), which deletes every
            // UserPreferences record whatever instance it runs on.
            UserPreferences().clear()
        }

        fun current(): UserPreferences? {
            val realm = DataStore.getRealm()
            // Returns the first stored record, or null if there is none.
            return realm.where(UserPreferences::class.java).findFirst()
        }

        fun isSavedSearchEnabled(vertical: Vertical, id: String): Boolean {
            return current()?.homeGroups?.any { homeGroup ->
                homeGroup.type == "savedSearch" && homeGroup.isEnabled(vertical, id)
            } ?: false
        }

        fun defaultHomeGroups(): List<CustomizeHomeGroup> {
            // Locale.US keeps the lowercase vertical names the same on every device locale, for
            // example a Turkish locale would otherwise change how an "I" is lowered.
            val general = CustomizeHomeGroup(
                "featured",
                RealmList(CustomizeHomeItem(Vertical.General.name.lowercase(Locale.US)))
            )
            val public = CustomizeHomeGroup(
                "featured",
                RealmList(CustomizeHomeItem(Vertical.Communities.name.lowercase(Locale.US)))
            )
            val cars = CustomizeHomeGroup(
                "featured",
                RealmList(CustomizeHomeItem(Vertical.Cars.name.lowercase(Locale.US)))
            )
            val jobs = CustomizeHomeGroup(
                "featured",
                RealmList(CustomizeHomeItem(Vertical.Jobs.name.lowercase(Locale.US)))
            )
            return listOf(general, public, cars, jobs)
        }
    }

    fun save() {
        try {
            val realm = DataStore.getRealm()
            realm.beginTransaction()
            realm.copyToRealmOrUpdate(this)
            realm.commitTransaction()
        } catch (e: Exception) {
            // Cancelling only when a transaction is still open keeps the Realm usable after a
            // failure in any of the steps above.
            DataStore.getRealm().takeIf { it.isInTransaction }?.cancelTransaction()
            e.printStackTrace()
        }
    }

    fun add(type: String, vertical: Vertical, id: String? = null, atIndex: Int?) {
        // A duplicate is a group of the same type holding the same vertical and id, where a null
        // id and "" count as equal.
        if (!contains(type, vertical, id)) {
            try {
                val realm = DataStore.getRealm()
                realm.beginTransaction()
                val newItems = RealmList(CustomizeHomeItem(vertical.name, id))
                // A null or too-large index appends. With 4 groups, atIndex 4 or 9 appends at
                // position 4, while atIndex 2 inserts before the third group. A negative index
                // throws, and the transaction is then cancelled.
                if (atIndex == null || atIndex >= this.homeGroups.size) {
                    homeGroups.add(CustomizeHomeGroup(type, newItems))
                } else {
                    homeGroups.add(atIndex, CustomizeHomeGroup(type, newItems))
                }
                realm.copyToRealmOrUpdate(this)
                realm.commitTransaction()
            } catch (e: Exception) {
                DataStore.getRealm().takeIf { it.isInTransaction }?.cancelTransaction()
                e.printStackTrace()
            }
        }
    }

    // Returns the index of the last group an item was removed from, if any
    fun remove(type: String, vertical: Vertical, id: String? = null): Int? {
        var thisIndex: Int?= null
        if (contains(type, vertical, id)) {
            try {
                val realm = DataStore.getRealm()
                realm.beginTransaction()
                // Every group of the given type is asked to drop the item, and the index is
                // overwritten each time, so the last matching index wins. Groups left empty stay
                // in the list.
                homeGroups.forEachIndexed { index, homeGroup ->
                    if (homeGroup.type == type && homeGroup.removeItem(vertical, id) ) {
                        thisIndex = index
                    }
                }
                realm.copyToRealmOrUpdate(this)
                realm.commitTransaction()
            } catch (e: Exception) {
                DataStore.getRealm().takeIf { it.isInTransaction }?.cancelTransaction()
                e.printStackTrace()
            }
        }
        // Null when no group of that type held the item.
        return thisIndex
    }

    fun add(savedSearch: SavedSearch) {
        // Only ids are compared, and only within groups flagged isSavedSearch, so the vertical
        // plays no part in this check.
        if (!contains(savedSearch)) {
            try {
                val realm = DataStore.getRealm()
                realm.beginTransaction()
                val newItems = RealmList(CustomizeHomeItem(savedSearch.vertical.name, savedSearch.id))
                // A saved search is always appended as its own one-item "savedSearch" group at the
                // end.
                homeGroups.add(CustomizeHomeGroup("savedSearch", newItems))
                realm.copyToRealmOrUpdate(this)
                realm.commitTransaction()
            } catch (e: Exception) {
                DataStore.getRealm().takeIf { it.isInTransaction }?.cancelTransaction()
                e.printStackTrace()
            }
        }
    }

    fun remove(savedSearch: SavedSearch): Boolean {
        if (contains(savedSearch)) {
            try {
                val realm = DataStore.getRealm()
                realm.beginTransaction()
                // The item is removed from groups of every type, not just saved-search groups.
                homeGroups.forEach { homeGroup ->
                    homeGroup.removeItem(savedSearch.vertical, savedSearch.id)
                }
                realm.copyToRealmOrUpdate(this)
                realm.commitTransaction()
            } catch (e: Exception) {
                DataStore.getRealm().takeIf { it.isInTransaction }?.cancelTransaction()
                e.printStackTrace()
            }
            // True means the search was found before removal was attempted.
            return true
        }
        return false
    }

    fun clear() {
        try {
            val realm = DataStore.getRealm()
            realm.beginTransaction()
            realm.delete(UserPreferences::class.java)
            realm.commitTransaction()
        } catch (e: Exception) {
            DataStore.getRealm().takeIf { it.isInTransaction }?.cancelTransaction()
            e.printStackTrace()
        }
    }

    fun toJson() : JsonObject {
        val jsonRoot = JsonObject()
        val data = JsonArray()
        // Groups whose toJson returns null are left out. The result is {"homeScreen": [...]},
        // without the type/attributes wrapper that buildFromJson expects.
        homeGroups.forEach { homeGroup ->
            homeGroup.toJson()?.let { jsonData ->
                data.add(jsonData)
            }
        }
        jsonRoot.add("homeScreen", data)
        return jsonRoot
    }

    private fun contains(savedSearch: SavedSearch): Boolean {
        return homeGroups.any { homeGroup ->
            if (homeGroup.isSavedSearch) {
                homeGroup.items.any { item ->
                    item.id == savedSearch.id
                }
            } else {
                false
            }
        }
    }

    private fun contains(type: String, vertical: Vertical, id: String? = null): Boolean {
        return homeGroups.any { homeGroup ->
            if (homeGroup.type == type) {
                homeGroup.items.any { item ->
                    Vertical.getFromName(item.vertical) == vertical
                            && (item.id ?: "") == (id ?: "")
                }
            } else {
                false
            }
        }
    }

}
