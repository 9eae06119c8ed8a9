/*
 * Describes a reservation's timing; only timeUnit, startLabel, endLabel and timeframe are
 * non-null, so callers must handle missing dates and times.
 */
package com.dranovan.classifieds.feature.rentals.data.models

import androidx.annotation.Keep

@Keep
data class ReservationTime(
    val timeUnit: String,
    val date: String?,
    val dateLabel: String?,
    val startTime: Long?,
    val startDate: String?,
    val startLabel: String,
    val endTime: Long?,
    val endDate: String?,
    val endLabel: String,
    val timeframe: String
)
