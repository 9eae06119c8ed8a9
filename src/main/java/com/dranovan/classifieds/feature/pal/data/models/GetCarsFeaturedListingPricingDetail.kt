/*
 * Gson reads the pricePerDay JSON key into a nullable Int, which stays null when the key is
 * absent.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class GetCarsFeaturedListingPricingDetail(
    @SerializedName("pricePerDay")
    var pricePerDay: Int? = null,
)
