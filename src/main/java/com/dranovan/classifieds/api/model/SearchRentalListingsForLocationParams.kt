/*
 * Builds the listings query that asks only each rental's id and map point. The refine options are
 * turned into the filter variable.
 */
package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.dranovan.classifieds.model.RefineConverter
import com.google.gson.JsonObject

/**
 * The ids and map points of every rental that matches the search's refine options.
 */
class SearchRentalListingsForLocationParams(private val e: RentalHomeRequestEvents.LocationListingIdsSearch) : RentGraphQlParams() {

    override val operation: String = "listings"

    override val query: String = """query listings(${'$'}filter: RentalListingsFilter) {
  listings(filter: ${'$'}filter) {
    totalCount
    edges {
      node {
        id
        lat
        lon
      }
    }
  }
}""".replace("\n", "")

    override val variables: JsonObject
        get() {
            return JsonObject().apply {
                // When RefineConverter.create gives null, the filter starts empty. Paging is then
                // written inside the filter, so pageNum 1 and perPage 50 end up as page 1 and
                // perPage 50 within filter.
                val filter = RefineConverter.create(e.refineOptions)?.toJson() ?: JsonObject()
                filter.addProperty("page", e.pageNum)
                filter.addProperty("perPage", e.perPage)
                add("filter", filter)
                addProperty("sort", e.sort)
                addProperty("seed", e.seed)
            }
        }
}
