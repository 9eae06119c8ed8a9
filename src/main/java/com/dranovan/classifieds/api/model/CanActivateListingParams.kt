package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.google.gson.JsonObject

/**
 * Whether the member may make one more listing active, with the count of active listings and the limit.
 */
class CanActivateListingParams(e: RentalHomeRequestEvents.CanActivateListing) : RentGraphQlParams() {

    override val operation: String = "canActivateListing"

    override val query: String = """query canActivateListing(${'$'}listingId: ID!) {
  canActivateListing(listingId: ${'$'}listingId) {
    canActivateListing
    activeListingCount
    limit
  }
}""".replace("\n", "")
    private val listingId: String? = e.listingId

    override val variables: JsonObject
        get() {
            return JsonObject().apply {
                addProperty("listingId", listingId)
            }
        }
}
