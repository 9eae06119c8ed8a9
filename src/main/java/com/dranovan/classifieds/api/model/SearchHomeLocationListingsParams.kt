package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.HomeRequestEvents

/**
 * The same search as SearchHomeListingsParams, asking only each home's id and map point.
 */
class SearchHomeLocationListingsParams(e: HomeRequestEvents.LocationListingIdsSearch) : SearchHomeListingsParams(e) {

    override val query: String = """query searchListings(${'$'}filter: ExistingHomesFilterInputType!, ${'$'}sort: BuyExistingSortType, ${'$'}seed: String, ${'$'}log: Boolean) {
  existingHomes(filter: ${'$'}filter, sort: ${'$'}sort, seed: ${'$'}seed, log: ${'$'}log) {
    count
    list {
      id
      lat
      lon
    }
  }
}"""
}
