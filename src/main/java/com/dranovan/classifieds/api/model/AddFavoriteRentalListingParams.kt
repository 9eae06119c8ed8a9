/*
 * Builds the GraphQL mutation that favorites a rental listing, with the listing id as its only
 * variable.
 */
package com.dranovan.classifieds.api.model

import com.google.gson.JsonObject
import com.dranovan.classifieds.api.event.RentalHomeRequestEvents

class AddFavoriteRentalListingParams(e: RentalHomeRequestEvents.AddFavorite) : RentGraphQlParams() {

    override val operation: String = "addFavorite"

    override val query: String = """mutation addFavorite(${'$'}listingId: ID!){
  addFavorite(listingId: ${'$'}listingId)
}""".replace("\n", "")
    val listingId = e.listing.id

    override val variables: JsonObject
        get() {
            return JsonObject().apply {
                // The id is sent as a string, which matches the ID! type declared in the query.
                addProperty("listingId", listingId)
            }
        }
}
