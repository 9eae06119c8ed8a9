/*
 * Carries the nullable getListingPricing result nested inside the response's data object.
 */
package com.dranovan.classifieds.feature.checkout.data.models

import androidx.annotation.Keep

@Keep
data class ListingPricingResponseData(
    val getListingPricing: GetListingPricing?,
)
