package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.google.gson.JsonObject

/**
 * Renews the member's listing for another term; answers whether it was.
 */
class RenewListingParams(e: RentalHomeRequestEvents.RenewListing) : RentGraphQlParams() {

    override val operation: String = "manuallyRenewListing"

    override val query: String = """mutation manuallyRenewListing(${'$'}listingId: ID!) {
  manuallyRenewListing(listingId: ${'$'}listingId)
}""".replace("\n", "")
    private val listingId: String? = e.listing.id

    override val variables: JsonObject
        get() {
            return JsonObject().apply {
                addProperty("listingId", listingId)
            }
        }
}
