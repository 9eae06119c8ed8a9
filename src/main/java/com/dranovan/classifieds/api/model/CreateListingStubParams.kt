/*
 * Builds the createListingStub mutation from the event's propertyId, which is read once when the
 * object is made. The reply's listingId is the only field asked back.
 */
package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.google.gson.JsonObject

/**
 * Creates an empty listing under the property, whose listingId the listing then takes.
 */
class CreateListingStubParams(e: RentalHomeRequestEvents.CreateListingStub) : RentGraphQlParams() {

    override val operation: String = "createListingStub"

    override val query: String = """mutation createListingStub(${'$'}propertyId: ID!) {
  createListingStub(propertyId: ${'$'}propertyId) {
    listingId
  }
}""".replace("\n", "")
    private val propertyId: String? = e.propertyId

    override val variables: JsonObject
        get() {
            return JsonObject().apply {
                addProperty("propertyId", propertyId)
            }
        }
}
