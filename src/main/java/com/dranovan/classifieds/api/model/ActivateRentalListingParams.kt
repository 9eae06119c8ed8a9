package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.google.gson.JsonObject

/**
 * Makes the member's listing active; answers whether it was.
 */
class ActivateRentalListingParams(e: RentalHomeRequestEvents.ActivateListing) : RentGraphQlParams() {

    override val operation: String = "activateFreeListing"

    override val query: String = """mutation activateFreeListing(${'$'}listingId: ID!) {
  activateFreeListing(listingId: ${'$'}listingId)
}""".replace("\n", "")
    private val listingId: String? = e.listing.id

    override val variables: JsonObject
        get() {
            return JsonObject().apply {
                addProperty("listingId", listingId)
            }
        }
}
