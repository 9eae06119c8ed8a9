/*
 * Date range as start and end strings, with nullable lists of busy and available dates.
 */
package com.dranovan.classifieds.feature.rentals.data.models

import androidx.annotation.Keep

@Keep
data class AvailableDatesData(
    val startDate: String,
    val endDate: String,
    val busyDates: List<String>?,
    val availableDates: List<String>?
)
