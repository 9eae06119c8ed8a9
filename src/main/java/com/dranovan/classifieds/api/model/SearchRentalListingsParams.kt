/*
 * Builds the listings query for a rental search. Each node gets the shared rental fields, and sort
 * and seed are passed beside the filter.
 */
package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.dranovan.classifieds.model.RefineConverter
import com.google.gson.JsonObject

/**
 * A page of the rentals that match the search's refine options, in its sort, with their total count.
 */
class SearchRentalListingsParams(private val e: RentalHomeRequestEvents.ListingsSearch) : RentGraphQlParams() {

    override val operation: String = "listings"

    override val query: String = """query listings(${'$'}filter: RentalListingsFilter, ${'$'}sort: String, ${'$'}seed: String) {
  listings(filter: ${'$'}filter, sort: ${'$'}sort, seed: ${'$'}seed) {
    totalCount
    edges {
      node {
        $LISTING_FIELDS
      }
    }
  }
}""".replace("\n", "")

    override val variables: JsonObject
        get() {
            return JsonObject().apply {
                // A null result from RefineConverter.create falls back to an empty filter. Page
                // and perPage then go inside the filter, while sort and seed stay top-level
                // variables, as the query declares them.
                val filter = RefineConverter.create(e.refineOptions)?.toJson() ?: JsonObject()
                filter.addProperty("page", e.pageNum)
                filter.addProperty("perPage", e.perPage)
                add("filter", filter)
                addProperty("sort", e.sort)
                addProperty("seed", e.seed)
            }
        }
}
