/*
 * Listing pricing: a nullable milestone list plus a nullable publishable key string.
 */
package com.dranovan.classifieds.feature.checkout.data.models

import androidx.annotation.Keep

@Keep
data class GetListingPricing(
    val milestones: List<ListingPricingMilestone>?,
    val stripePublishableKey: String?
)
