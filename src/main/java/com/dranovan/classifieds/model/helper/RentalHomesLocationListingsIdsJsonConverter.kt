package com.dranovan.classifieds.model.helper

import com.dranovan.classifieds.helper.JsonHelper
import com.dranovan.classifieds.model.ListingLocation
import com.dranovan.classifieds.model.api.JsonResponse

/**
 * The map points of a rentals location search (data.listings.edges[].node with id, lat and lon).
 * A point without an id, or at latitude or longitude 0, is left out.
 */
fun JsonResponse.toListingLocations(): List<ListingLocation> {
    val locations = ArrayList<ListingLocation>()
    val data = JsonHelper.getJsonObjectUnderElement(jsonElement, "data")
    val listings = JsonHelper.getJsonObjectUnderObject(data, "listings")
    val edges = JsonHelper.getJsonArrayUnderObject(listings, "edges") ?: return locations
    for (edge in edges) {
        val node = JsonHelper.getJsonObjectUnderElement(edge, "node") ?: continue
        val location = ListingLocation()
        location.id = JsonHelper.getStringFromObject(node, "id", "")
        location.idNum = JsonHelper.getIntFromObject(node, "id", -1)
        location.lat = JsonHelper.getDoubleFromElement(node, "lat", 0.0)
        location.lon = JsonHelper.getDoubleFromElement(node, "lon", 0.0)
        if (location.id.isNotEmpty() && location.lat != 0.0 && location.lon != 0.0) {
            locations.add(location)
        }
    }
    return locations
}
