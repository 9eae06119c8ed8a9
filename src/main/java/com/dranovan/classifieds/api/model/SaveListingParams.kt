package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.dranovan.classifieds.model.RentalHomeListing
import com.google.gson.JsonObject

/**
 * Saves the listing's fields for showing. The listing goes as the JSON its model writes for posting.
 */
class SaveListingParams(e: RentalHomeRequestEvents.SaveListing) : RentGraphQlParams() {

    override val operation: String = "saveListing"

    override val query: String = """mutation saveListing(${'$'}listingId: ID!, ${'$'}listing: RentalListingInput!) {
  saveListing(listingId: ${'$'}listingId, listing: ${'$'}listing) {
    id
  }
}""".replace("\n", "")
    private val listing = e.listing
    private val photos = e.photos

    override val variables: JsonObject
        get() {
            return JsonObject().apply {
                addProperty("listingId", listing.id)
                add("listing", RentalHomeListing.convertToJsonForPost(listing, photos))
            }
        }
}
