/*
 * Builds the myFavorites query, which asks each favourite's listingId plus the shared rental
 * fields. pageNum and perPage are read from the kept event each time the variables are built.
 */
package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.google.gson.JsonObject

/**
 * A page of the member's favourite rentals, with their total count.
 */
class FavoriteRentalListingParams(private val e: RentalHomeRequestEvents.UserFavoriteListingsSearch) : RentGraphQlParams() {

    override val operation: String = "myFavorites"

    /**
     * Stripping the newlines works only because each field line keeps its leading spaces, which
     * still separate listingId from the fields that follow.
     */
    override val query: String = """query myFavorites(${'$'}page: Int, ${'$'}perPage: Int) {
  myFavorites(page: ${'$'}page, perPage: ${'$'}perPage) {
    totalCount
    edges {
      node {
        listingId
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
