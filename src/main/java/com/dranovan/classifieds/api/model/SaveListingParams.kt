package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.dranovan.classifieds.model.Photo
import com.dranovan.classifieds.model.RentalHomeListing
import com.google.gson.JsonObject

/**
 * Saves the listing's fields for showing. The listing goes as the JSON its model writes for posting.
 */
class SaveListingParams(e: RentalHomeRequestEvents.SaveListing) : RentalListingInputParams("saveListing", e.listing, e.photos)

/** A mutation that sends the listing's id and its posting JSON and answers the listing's id. */
open class RentalListingInputParams(
    final override val operation: String,
    private val listing: RentalHomeListing,
    private val photos: List<Photo>?,
) : RentGraphQlParams() {

    final override val query: String =
        "mutation $operation(\$listingId: ID!, \$listing: RentalListingInput!) {  $operation(listingId: \$listingId, listing: \$listing) {    id  }}"

    final override val variables: JsonObject
        get() {
            return JsonObject().apply {
                addProperty("listingId", listing.id)
                add("listing", RentalHomeListing.convertToJsonForPost(listing, photos))
            }
        }
}
