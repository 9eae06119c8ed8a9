/*
 * Builds the palBaseOptions query, which takes no arguments and asks a label and value for each
 * rental option list.
 */
package com.dranovan.classifieds.api.model

import com.google.gson.JsonObject

/**
 * The place-a-listing form's option lists for rentals (label and value of each choice), by field.
 */
class PalBaseOptionParams() : RentGraphQlParams() {

    override val operation: String = "palBaseOptions"

    override val query: String = """query palBaseOptions {
  palBaseOptions {
    acres { label value }
    airConditioning { label value }
    heating { label value }
    bathrooms { label value }
    bedrooms { label value }
    leaseLength { label value }
    washerDryer { label value }
    parking { label value }
    propertyType { label value }
    usStates { label value }
    utility { label value }
  }
}""".replace("\n", "")

    override val variables: JsonObject
        get() {
            // The variables are an empty object rather than null, so getBody still writes them as
            // {}.
            return JsonObject().apply {

            }
        }
}
