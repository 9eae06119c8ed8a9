/*
 * Describes one priced listing product with its cost, duration, Stripe product and price IDs, and
 * separate text for the default and selected states; every field is nullable.
 */
package com.dranovan.classifieds.feature.checkout.data.models

import androidx.annotation.Keep

@Keep
data class ListingPricingProduct(
    val name: String?,
    val id: String?,
    val required: Boolean?,
    val cost: Int?,
    val duration: Int?,
    val stripeProductId: String?,
    val stripeProductPriceId: String?,
    val defaultText: ListingPricingProductText?,
    val selectedText: ListingPricingProductText?,
    val calendarBlackoutDayCount: Int?,
)
