/*
 * Builds the existingHome query for one listing id on the homes API rather than the rentals one.
 * It selects the detail fields along with photo ids and open-house dates and times.
 */
package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.HomeRequestEvents
import com.google.gson.JsonObject

/**
 * One home for sale with everything its detail page shows.
 */
class HomeListingDetailParams(e: HomeRequestEvents.ListingDetail) : HomeGraphQlParams() {

    override val operation: String = "existingHome"

    override val query: String = """query existingHome(${'$'}id: ID!) {
  existingHome(id: ${'$'}id) {
    _id
    id
    memberId
    status
    name
    description
    price
    bed
    bath
    squareFoot
    acre
    buildYear
    category
    kslCategory
    sellerType
    agencyName
    mlsNumber
    address1
    address2
    city
    state
    zip
    email
    homePhone
    cellPhone
    workPhone
    photo {
      id
    }
    displayTime
    likes
    views
    favoriteCount
    isUserFavorite
    standardFeaturedDates
    openHouseDate {
      date
      from
      to
    }
    basementType
    cooling
    heating
    exteriorMaterial
    floorCovering
    includedAppliance
    specialFeature
    parkingType
    yard
    schoolDistrict
    community
  }
}""".replace("\n", "")
    /**
     * This property is public, unlike the private ids in the rental requests, so callers can read
     * which listing was asked. It is sent under the variable name id.
     */
    val listingId: String? = e.listingId

    override val variables: JsonObject
        get() {
            return JsonObject().apply {
                addProperty("id", listingId)
            }
        }
}
