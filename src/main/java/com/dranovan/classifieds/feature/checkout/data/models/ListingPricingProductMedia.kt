/*
 * Describes one media item by name, alt text, type and source; all fields are nullable.
 */
package com.dranovan.classifieds.feature.checkout.data.models

import androidx.annotation.Keep

@Keep
data class ListingPricingProductMedia(
    val name: String?,
    val alt: String?,
    val type: String?,
    val src: String?,
)
