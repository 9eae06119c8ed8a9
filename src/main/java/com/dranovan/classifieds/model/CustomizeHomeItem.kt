package com.dranovan.classifieds.model

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import io.realm.RealmObject

/**
 * One entry of a home-screen group: a vertical by name, and for a saved-search group the saved
 * search's id.
 */
open class CustomizeHomeItem(
    var vertical: String? = null,
    var id: String? = null
) : RealmObject() {

    /** The saved search this item shows, for saved-search groups. */
    val savedSearchId: String?
        get() = id

    fun toJson(): JsonObject {
        val json = JsonObject()
        json.addProperty("vertical", vertical)
        if (id != null) json.addProperty("id", id)
        return json
    }

    companion object {
        @JvmStatic
        fun buildFromJson(element: JsonElement?): CustomizeHomeItem? {
            if (element == null || !element.isJsonObject) return null
            val o = element.asJsonObject
            val vertical = o.get("vertical")?.takeIf { it.isJsonPrimitive }?.asString ?: return null
            return CustomizeHomeItem(vertical, o.get("id")?.takeIf { it.isJsonPrimitive }?.asString)
        }
    }
}
