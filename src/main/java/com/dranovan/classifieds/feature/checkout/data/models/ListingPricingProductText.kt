/*
 * Groups a product's display text, media, input rules and calendar note; a product holds one for
 * its default state and one for its selected state.
 */
package com.dranovan.classifieds.feature.checkout.data.models

import androidx.annotation.Keep

@Keep
data class ListingPricingProductText(
    val title: String?,
    val description: String?,
    val info: String?,
    val media: List<ListingPricingProductMedia>?,
    val input: ListingPricingProductInput?,
    val calendarInfo: String?,
)
