/*
 * Top-level available-dates response wrapping a single AvailableDatesData payload.
 */
package com.dranovan.classifieds.feature.rentals.data.models

import androidx.annotation.Keep

@Keep
data class AvailableDatesResponse(
    val data: AvailableDatesData
)
