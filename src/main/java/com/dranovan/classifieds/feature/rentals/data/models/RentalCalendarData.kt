/*
 * Pairs a schedule status string with the calendar's settings.
 */
package com.dranovan.classifieds.feature.rentals.data.models

import androidx.annotation.Keep

@Keep
data class RentalCalendarData(
    val scheduleStatus: String,
    val settings: RentalCalendarSettingsResponse
)
