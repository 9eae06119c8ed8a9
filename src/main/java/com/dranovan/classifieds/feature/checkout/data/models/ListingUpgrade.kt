/*
 * Describes one chosen upgrade by product type and quantity; ribbon text, featured dates and
 * boosts default to null when omitted.
 */
package com.dranovan.classifieds.feature.checkout.data.models

import androidx.annotation.Keep

@Keep
data class ListingUpgrade(
    val productType: String,
    val quantity: Int,
    val ribbonText: String? = null,
    val featuredDates: List<Long>? = null,
    val boosts: List<Long>? = null,
)
