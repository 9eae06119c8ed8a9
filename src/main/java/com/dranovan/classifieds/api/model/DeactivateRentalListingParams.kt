package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.google.gson.JsonObject

/**
 * Takes the member's listing down; answers whether it was.
 */
class DeactivateRentalListingParams(e: RentalHomeRequestEvents.DeactivateListing) : RentGraphQlParams() {

    override val operation: String = "deactivateListing"

    override val query: String = """mutation deactivateListing(${'$'}listingId: ID!) {
  deactivateListing(listingId: ${'$'}listingId)
}""".replace("\n", "")
    private val listingId: String? = e.listing.id

    override val variables: JsonObject
        get() {
            return JsonObject().apply {
                addProperty("listingId", listingId)
            }
        }
}
