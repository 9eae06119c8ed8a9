/*
 * Holds nullable lists of disallowed and suggested strings for a product's input.
 */
package com.dranovan.classifieds.feature.checkout.data.models

import androidx.annotation.Keep

@Keep
data class ListingPricingProductInput(
    val disallowed: List<String>?,
    val suggested: List<String>?,
)
