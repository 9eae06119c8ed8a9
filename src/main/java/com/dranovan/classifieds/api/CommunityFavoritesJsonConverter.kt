/*
 * Turns a favourites answer into Listing models. It walks the "data" array, skips entries that are
 * not JSON objects, and hands each object to the model class that its "type" string picks. Entries
 * whose type is neither "community" nor "floorPlan", or whose converter gives null, are dropped.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.helper.JsonHelper
import com.dranovan.classifieds.model.CommunityListing
import com.dranovan.classifieds.model.FloorPlanListing
import com.dranovan.classifieds.model.Listing
import com.google.gson.JsonElement

/**
 * Reads the member's new-home favourites: each entry of "data" is a community or a floor plan,
 * told apart by its "type".
 */
class CommunityFavoritesJsonConverter {

    fun convertFromFavoritesJsonResponse(json: JsonElement?): List<Listing> {
        val listings = ArrayList<Listing>()
        // When no array comes back for "data", the empty list is returned, so a caller gets an
        // empty list rather than null.
        val entries = JsonHelper.getJsonArrayUnderElement(json, "data") ?: return listings
        for (entry in entries) {
            if (!entry.isJsonObject) continue
            val favorite = entry.asJsonObject
            // The default "" matches neither branch, so an entry with no type is skipped.
            val listing: Listing? = when (JsonHelper.getStringFromObject(favorite, "type", "")) {
                "community" -> CommunityListing.convertFromFavoriteJson(favorite)
                "floorPlan" -> FloorPlanListing.convertFromFavoriteJson(favorite)
                else -> null
            }
            if (listing != null) listings.add(listing)
        }
        return listings
    }
}
