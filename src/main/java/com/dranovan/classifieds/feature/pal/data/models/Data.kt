/*
 * Gson maps "getFeaturedListingPricingDetail" here. Because every field has a default, a missing
 * key keeps an empty detail object.
 */
package com.dranovan.classifieds.feature.pal.data.models

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class Data(
    @SerializedName("getFeaturedListingPricingDetail")
    var getFeaturedListingPricingDetail: GetCarsFeaturedListingPricingDetail? = GetCarsFeaturedListingPricingDetail()
)
