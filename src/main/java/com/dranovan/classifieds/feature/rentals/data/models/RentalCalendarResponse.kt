/*
 * Wraps a single RentalCalendarData under a data property as the outermost response layer.
 */
package com.dranovan.classifieds.feature.rentals.data.models

import androidx.annotation.Keep

@Keep
data class RentalCalendarResponse(
    val data: RentalCalendarData
)
