package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.google.gson.JsonObject

/**
 * Deletes the member's listing.
 */
class DeleteRentalListingParams(e: RentalHomeRequestEvents.DeleteListing) : RentGraphQlParams() {

    override val operation: String = "deleteListing"

    override val query: String = """mutation deleteListing(${'$'}listingId: ID!) {
  deleteListing(listingId: ${'$'}listingId)
}""".replace("\n", "")
    private val listingId: String? = e.listingId

    override val variables: JsonObject
        get() {
            return JsonObject().apply {
                addProperty("listingId", listingId)
            }
        }
}
