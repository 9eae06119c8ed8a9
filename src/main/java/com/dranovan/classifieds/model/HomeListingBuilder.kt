/*
 * Builds a Realm-stored home builder record from a JSON object by copying its seven text members
 * (id, memberId, name, url, logo, status, package) when each is present as a primitive.
 */
package com.dranovan.classifieds.model

import com.google.gson.JsonObject
import io.realm.RealmObject

/**
 * The home builder behind a community listing, shown on the builder-branded details.
 */
open class HomeListingBuilder : RealmObject() {
    var id: String? = null
    var memberId: String? = null
    var name: String? = null
    var url: String? = null
    var logo: String? = null
    var status: String? = null
    /**
     * Backticked because package is a Kotlin keyword; it is read from the JSON member of the same
     * name.
     */
    var `package`: String? = null

    companion object {
        @JvmStatic
        fun buildFromJson(o: JsonObject?): HomeListingBuilder? {
            if (o == null) return null
            // A missing member, a JSON null, an object or an array all give null, so an absent
            // field stays null instead of failing.
            fun s(n: String) = o.get(n)?.takeIf { it.isJsonPrimitive }?.asString
            val builder = HomeListingBuilder()
            builder.id = s("id")
            builder.memberId = s("memberId")
            builder.name = s("name")
            builder.url = s("url")
            builder.logo = s("logo")
            builder.status = s("status")
            builder.`package` = s("package")
            return builder
        }
    }
}
