/*
 * Holds the list of DateTimes entries from an available-times response.
 */
package com.dranovan.classifieds.feature.rentals.data.models

import androidx.annotation.Keep

@Keep
data class AvailableDateTimesData(
    val availableTimes: List<DateTimes>
)
