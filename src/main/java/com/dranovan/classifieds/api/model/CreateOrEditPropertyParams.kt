/*
 * Builds the createOrEditProperty mutation by copying the listing's location fields into one
 * PropertyInput object, sent as the input variable.
 */
package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.google.gson.JsonObject

/**
 * Creates the member's property at the listing's address and point, or edits it when the listing already has one; answers its propertyId.
 */
class CreateOrEditPropertyParams(e: RentalHomeRequestEvents.CreateOrEditProperty) : RentGraphQlParams() {

    override val operation: String = "createOrEditProperty"

    override val query: String = """mutation createOrEditProperty(${'$'}input: PropertyInput!) {
  createOrEditProperty(input: ${'$'}input) {
    propertyId
  }
}""".replace("\n", "")
    private val listing = e.listing

    override val variables: JsonObject
        get() {
            return JsonObject().apply {
                val input = JsonObject()
                // A null propertyId is still written, as JSON null, so the input always carries
                // the key. The listing's address1 is sent under the name address.
                input.addProperty("propertyId", listing.propertyId)
                input.addProperty("address", listing.address1)
                input.addProperty("city", listing.city)
                input.addProperty("state", listing.state)
                input.addProperty("zip", listing.zip)
                input.addProperty("lat", listing.lat)
                input.addProperty("lon", listing.lon)
                add("input", input)
            }
        }
}
