/*
 * Builds the GraphQL mutation that removes a home listing from a member's favorites, sending the
 * listing id and the member id inside one input object.
 */
package com.dranovan.classifieds.api.model

import com.google.gson.JsonObject
import com.dranovan.classifieds.api.event.HomeRequestEvents

class RemoveFavoriteHomeListingParams(e: HomeRequestEvents.RemoveFavorite) : HomeGraphQlParams() {

    override val operation: String = "removeExistingHomeFavorite"

    /**
     * Newlines are stripped, so the mutation is sent on a single line.
     */
    override val query: String = """mutation removeExistingHomeFavorite(${'$'}input: FavoriteExistingHomeInput){
  removeExistingHomeFavorite(input: ${'$'}input) {
    memberId
    id
  }
}""".replace("\n", "")
    val listingId = e.listing.id
    val memberId: String = e.memberId

    override val variables: JsonObject
        get() {
            return JsonObject().apply {
                val input = JsonObject()
                // An id that is not a valid Int is sent as 0 rather than left out.
                val id = listingId.toIntOrNull()
                input.addProperty("id", id ?: 0)
                input.addProperty("memberId", memberId)
                add("input", input)
            }
        }
}
