package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.google.gson.JsonObject

/**
 * Whether the listing id belongs to the member; answers the listing as JSON text.
 */
class CheckListingIdParams(e: RentalHomeRequestEvents.CheckListingId) : RentGraphQlParams() {

    override val operation: String = "checkListingId"

    override val query: String = """query checkListingId(${'$'}listingId: ID!) {
  checkListingId(listingId: ${'$'}listingId)
}""".replace("\n", "")
    private val listingId: String? = e.listingId

    override val variables: JsonObject
        get() {
            return JsonObject().apply {
                addProperty("listingId", listingId)
            }
        }
}
