/*
 * Turns the "community" object of a listing answer into a Realm-stored record. It reads six text
 * members and nests the builder that HomeListingBuilder.buildFromJson parses from the "builder"
 * member.
 */
package com.dranovan.classifieds.model

import com.google.gson.JsonObject
import io.realm.RealmObject

/**
 * The new-home community a home listing belongs to, with its builder.
 */
open class HomeListingCommunity : RealmObject() {
    var id: String? = null
    var slug: String? = null
    var url: String? = null
    var name: String? = null
    var description: String? = null
    var contactName: String? = null
    var builder: HomeListingBuilder? = null

    companion object {
        /** The listing answer's "community" object; null when the listing has none. */
        @JvmStatic
        fun buildFromJson(o: JsonObject?): HomeListingCommunity? {
            if (o == null) return null
            // The same reader as the builder's: anything but a primitive, including JSON null,
            // gives null.
            fun s(n: String) = o.get(n)?.takeIf { it.isJsonPrimitive }?.asString
            val community = HomeListingCommunity()
            community.id = s("id")
            community.slug = s("slug")
            community.url = s("url")
            community.name = s("name")
            community.description = s("description")
            community.contactName = s("contactName")
            // A missing or non-object builder member gives a null builder rather than an error; an
            // empty object still gives a builder whose fields are all null.
            community.builder = HomeListingBuilder.buildFromJson(o.get("builder")?.takeIf { it.isJsonObject }?.asJsonObject)
            return community
        }
    }
}
