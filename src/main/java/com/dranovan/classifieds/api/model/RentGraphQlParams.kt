package com.dranovan.classifieds.api.model

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * One GraphQL operation of the rentals API: its name, its query text and its variables, sent
 * together as the request body.
 */
abstract class RentGraphQlParams {
    abstract val operation: String
    abstract val query: String
    abstract val variables: JsonObject

    fun getBody(): JsonElement = JsonObject().apply {
        addProperty("operationName", operation)
        addProperty("query", query)
        add("variables", variables)
    }

    companion object {
        /** The fields a rental listing is read with in the listing queries. */
        const val LISTING_FIELDS = "id propertyId memberId title price bedrooms bathrooms squareFeet propertyType " +
            "fullAddress city state zip lat lon primaryImage imageUrls availableDate listingUrl favoriteCount " +
            "ribbonText status companyName contactName contactEmail contactPhone contactSms"
    }
}

/** An operation that takes one listing id and answers one value. */
open class ListingIdGraphQlParams(kind: String, final override val operation: String, private val listingId: String?) :
    RentGraphQlParams() {
    final override val query: String = "$kind $operation(\$listingId: ID!) { $operation(listingId: \$listingId)}"
    final override val variables: JsonObject get() = JsonObject().apply { addProperty("listingId", listingId) }
}
