package com.dranovan.classifieds.model

import com.google.gson.JsonElement
import io.realm.RealmList
import io.realm.RealmObject

/**
 * A property or community amenity of a rental listing. An amenity without a value is a plain
 * yes (sent as its bare key); one with a value is sent as key: value.
 */
open class Amenity : RealmObject() {
    var key: String? = null
    var value: String? = null

    companion object {
        @JvmStatic
        fun buildFrom(key: String?, value: String?): Amenity {
            val amenity = Amenity()
            amenity.key = key
            amenity.value = value
            return amenity
        }

        /**
         * Reads an amenity list: strings are bare keys, objects carry {key, value}. Anything else
         * gives an empty list.
         */
        @JvmStatic
        fun buildFromJson(element: JsonElement?): RealmList<Amenity> {
            val list = RealmList<Amenity>()
            if (element == null || !element.isJsonArray) return list
            for (item in element.asJsonArray) {
                if (item.isJsonPrimitive) {
                    list.add(buildFrom(item.asString, null))
                } else if (item.isJsonObject) {
                    val o = item.asJsonObject
                    val key = o.get("key")?.takeIf { it.isJsonPrimitive }?.asString
                    val value = o.get("value")?.takeIf { it.isJsonPrimitive }?.asString
                    if (key != null) list.add(buildFrom(key, value))
                }
            }
            return list
        }
    }
}
