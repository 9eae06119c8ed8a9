/*
 * Groups calendar settings: blackout dates as raw strings, contact details, event rules and
 * availability entries.
 */
package com.dranovan.classifieds.feature.rentals.data.models

import androidx.annotation.Keep

@Keep
data class RentalCalendarSettingsResponse(
    val blackoutDates: List<String>,
    val contact: RentalCalendarContact,
    val event: RentalCalendarEvent,
    val availability: List<Availability>
)
