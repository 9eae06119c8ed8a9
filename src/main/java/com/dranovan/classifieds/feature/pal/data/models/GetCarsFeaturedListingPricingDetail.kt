package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as JsonName

/**
 * pricePerDay stays null when the source omits it, not zero.
 */
@Keep
data class GetCarsFeaturedListingPricingDetail(
    @JsonName("pricePerDay")
    var pricePerDay: Int? = null,
)
