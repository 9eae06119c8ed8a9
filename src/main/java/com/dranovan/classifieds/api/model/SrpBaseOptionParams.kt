/*
 * Builds the srpBaseOptions query, which takes no arguments and asks a label and value for each
 * search filter's choices.
 */
package com.dranovan.classifieds.api.model

import com.google.gson.JsonObject

/**
 * The rentals search screen's option lists (label and value of each choice), by filter.
 */
class SrpBaseOptionParams() : RentGraphQlParams() {

    override val operation: String = "srpBaseOptions"

    override val query: String = """query srpBaseOptions {
  srpBaseOptions {
    acres { label value }
    homeAmenities { label value }
    communityAmenities { label value }
    bathrooms { label value }
    bedrooms { label value }
    leaseLength { label value }
    pets { label value }
    propertyType { label value }
    smoking { label value }
    squareFeet { label value }
    yearBuilt { label value }
  }
}""".replace("\n", "")

    override val variables: JsonObject
        get() {
            // The variables are left empty so that the request body still carries them as an empty
            // object.
            return JsonObject().apply {

            }
        }
}
