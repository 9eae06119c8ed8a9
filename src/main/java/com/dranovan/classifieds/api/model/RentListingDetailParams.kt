/*
 * Builds the GraphQL query that fetches one rental listing's full detail by id, including contact
 * data, location, lease terms, utilities, and both amenity lists as key/value pairs.
 */
package com.dranovan.classifieds.api.model

import com.google.gson.JsonObject
import com.dranovan.classifieds.api.event.RentalHomeRequestEvents

class RentListingDetailParams(e: RentalHomeRequestEvents.ListingDetail) : RentGraphQlParams() {

    override val operation: String = "listingDetail"

    /**
     * Nested selections such as utilities and leaseTerms have to list their subfields, because
     * GraphQL returns no object without them. The newlines are then removed so the query goes out
     * as one line.
     */
    override val query: String = """query listingDetail(${'$'}id: ID!) {
  listing(id: ${'$'}id) {
    bathrooms
    bedrooms
    contactName
    contactEmail
    contactPhone
    contactSms
    contactPhoneIsTextable
    fullAddress
    id
    propertyId
    memberId
    price
    primaryImage
    imageUrls
    squareFeet
    title
    availableDate
    petsAllowed
    petsDescription
    smokingAllowed
    smokingDescription
    description
    companyName
    lat
    lon
    listingUrl
    propertyType
    city
    state
    zip
    acres
    yearBuilt
    favoriteCount
    utilities {
      name
      paidBy
    }
    leaseTerms {
      leaseLengthFormatted
      securityDepositFormatted
      isOnApprovedCredit
      isBackgroundCheckRequired
      amountRefundable
      applicationFee
      petDeposit
      monthlyPetFee
    }
    propertyAmenities {
      key
      value
    }
    communityAmenities {
      key
      value
    }
  }
}""".replace("\n", "")
    val listingId: String = e.listingId

    override val variables: JsonObject
        get() {
            return JsonObject().apply {
                // The key "id" has to match the $id variable declared in the query.
                addProperty("id", listingId)
            }
        }
}
