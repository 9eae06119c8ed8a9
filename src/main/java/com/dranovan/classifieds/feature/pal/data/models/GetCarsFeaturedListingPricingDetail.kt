package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

import serialization.JsonName

/**
 * pricePerDay stays null when the source omits it, not zero.
 */
@Keep
data class GetCarsFeaturedListingPricingDetail(
    @JsonName("pricePerDay")
    var pricePerDay: Int? = null,
)
