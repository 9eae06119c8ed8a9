/*
 * Builds the flagListing mutation. It nests every report field of the kept event into one
 * FlagListingInput under the input variable.
 */
package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.google.gson.JsonObject

/**
 * A report on a rental listing: who reports it, when, why, and which reasons apply.
 */
class FlagListingParams(private val e: RentalHomeRequestEvents.FlagListing) : RentGraphQlParams() {

    override val operation: String = "flagListing"

    /**
     * flagListing answers a plain value, so no fields are selected after the call.
     */
    override val query: String = """mutation flagListing(${'$'}input: FlagListingInput!) {
  flagListing(input: ${'$'}input)
}""".replace("\n", "")

    override val variables: JsonObject
        get() {
            return JsonObject().apply {
                val input = JsonObject()
                input.addProperty("listingId", e.listingId)
                input.addProperty("name", e.name)
                input.addProperty("email", e.email)
                input.addProperty("explanation", e.explanation)
                input.addProperty("reportTime", e.reportTime)
                // Each reason, from fraud through duplicate, goes as its own key rather than as
                // one list. The values are read from the event each time the variables are built.
                input.addProperty("fraud", e.fraud)
                input.addProperty("badInfo", e.badInfo)
                input.addProperty("miscategorized", e.miscategorized)
                input.addProperty("inappropriate", e.inappropriate)
                input.addProperty("duplicate", e.duplicate)
                add("input", input)
            }
        }
}
