package com.dranovan.classifieds.model

import com.google.gson.JsonElement
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject

/**
 * A utility of a rental listing and who pays it (landlord or tenant; see UtilityType).
 */
open class UtilityOption : RealmObject() {
    var key: String? = null
    var name: String? = null
    var paidBy: String? = null

    companion object {
        /** A utility by its option key; a null name is taken from the stored "pal_utility" option (the rentals' palBaseOptions). */
        @JvmStatic
        fun buildFrom(key: String?, name: String?, paidBy: String?): UtilityOption {
            val option = UtilityOption()
            option.key = key
            option.name = name ?: BaseOption.queryOptionWithKey(Vertical.RentalHomes, "pal_utility", key)?.name ?: key
            option.paidBy = paidBy
            return option
        }

        /**
         * Reads the utilities of a listing answer: either an object of utility key to payer, or an
         * array of {key, name, paidBy} objects. Anything else gives an empty list.
         */
        @JvmStatic
        fun buildFromJson(realm: Realm?, element: JsonElement?): RealmList<UtilityOption> {
            val list = RealmList<UtilityOption>()
            if (element == null || element.isJsonNull) return list
            fun nameFor(key: String?): String? =
                if (realm != null) BaseOption.queryOptionWithKey(realm, Vertical.RentalHomes, "pal_utility", key)?.name else null
            if (element.isJsonObject) {
                for ((key, value) in element.asJsonObject.entrySet()) {
                    val paidBy = if (value.isJsonPrimitive) value.asString else null
                    list.add(buildFrom(key, nameFor(key) ?: key, paidBy))
                }
            } else if (element.isJsonArray) {
                for (item in element.asJsonArray) {
                    if (!item.isJsonObject) continue
                    val o = item.asJsonObject
                    val key = o.get("key")?.takeIf { it.isJsonPrimitive }?.asString
                    val name = o.get("name")?.takeIf { it.isJsonPrimitive }?.asString
                    val paidBy = o.get("paidBy")?.takeIf { it.isJsonPrimitive }?.asString
                    list.add(buildFrom(key ?: name, name ?: nameFor(key) ?: key, paidBy))
                }
            }
            return list
        }
    }
}
