/*
 * Holds the event rules: a time unit string, a location, and integer duration, buffer and notice
 * values.
 */
package com.dranovan.classifieds.feature.rentals.data.models

import androidx.annotation.Keep

@Keep
data class RentalCalendarEvent(
    val timeUnit: String,
    val location: String,
    val duration: Int,
    val bufferTime: Int,
    val bookingNotice: Int
)
