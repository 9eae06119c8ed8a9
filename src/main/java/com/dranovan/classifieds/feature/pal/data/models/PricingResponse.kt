/*
 * Holds one non-null integer price per day, with no unit or currency field.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class PricingResponse(
    val pricePerDay: Int
)
