/*
 * Builds the myListings query. Only pageNum and perPage of the kept search event are sent, and
 * they are read fresh each time the variables are built.
 */
package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.google.gson.JsonObject

/**
 * A page of the member's own rentals (the search's memberId), with their total count.
 */
class MyRentalListingParams(private val e: RentalHomeRequestEvents.ListingsSearch) : RentGraphQlParams() {

    override val operation: String = "myListings"

    /**
     * Beyond the shared rental fields, each of these listings also asks expiresIn, activeSince and
     * createDate.
     */
    override val query: String = """query myListings(${'$'}page: Int, ${'$'}perPage: Int) {
  myListings(page: ${'$'}page, perPage: ${'$'}perPage) {
    totalCount
    edges {
      node {
        listingId
        expiresIn
        activeSince
        createDate
        $LISTING_FIELDS
      }
    }
  }
}""".replace("\n", "")

    override val variables: JsonObject
        get() {
            return JsonObject().apply {
                addProperty("page", e.pageNum)
                addProperty("perPage", e.perPage)
            }
        }
}
