package com.dranovan.classifieds.model

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import io.realm.RealmList
import io.realm.RealmObject

/**
 * One section of the customised home screen: its type ("featured", "savedSearch", ...) and the
 * items it shows. Kept in UserPreferences and synced with the server as
 * {"type": ..., "items": [{"vertical": ..., "id": ...}]}.
 */
open class CustomizeHomeGroup(
    var type: String = "",
    var items: RealmList<CustomizeHomeItem> = RealmList()
) : RealmObject() {

    constructor(homeGroups: RealmList<CustomizeHomeItem>, groupName: String) : this(groupName, homeGroups)

    /** The group's type, under the name the customise screens use. */
    val name: String
        get() = type

    /** The first item; a saved-search group holds only that one. */
    val item: CustomizeHomeItem?
        get() = items.firstOrNull()

    val isSavedSearch: Boolean
        get() = type == "savedSearch"

    /** Whether the group shows the vertical (with the saved search id, when given). */
    fun isEnabled(vertical: Vertical, id: String?): Boolean =
        items.any { matches(it, vertical, id) }

    /** Removes the matching items; true when one was removed. */
    fun removeItem(vertical: Vertical, id: String?): Boolean {
        val matching = items.filter { matches(it, vertical, id) }
        matching.forEach { items.remove(it) }
        return matching.isNotEmpty()
    }

    private fun matches(item: CustomizeHomeItem, vertical: Vertical, id: String?): Boolean =
        Vertical.getFromName(item.vertical) == vertical && (item.id ?: "") == (id ?: "")

    /** Null for a group without items, which the server has no use for. */
    fun toJson(): JsonObject? {
        if (items.isEmpty()) return null
        val json = JsonObject()
        json.addProperty("type", type)
        val array = JsonArray()
        items.forEach { array.add(it.toJson()) }
        json.add("items", array)
        return json
    }

    companion object {
        /** A group of the "homeScreen" list; null without a type or without any valid item. */
        @JvmStatic
        fun buildFromJson(element: JsonElement?): CustomizeHomeGroup? {
            if (element == null || !element.isJsonObject) return null
            val o = element.asJsonObject
            val type = o.get("type")?.takeIf { it.isJsonPrimitive }?.asString ?: return null
            val items = RealmList<CustomizeHomeItem>()
            o.get("items")?.takeIf { it.isJsonArray }?.asJsonArray?.forEach { raw ->
                CustomizeHomeItem.buildFromJson(raw)?.let { items.add(it) }
            }
            if (items.isEmpty()) return null
            return CustomizeHomeGroup(type, items)
        }
    }
}
