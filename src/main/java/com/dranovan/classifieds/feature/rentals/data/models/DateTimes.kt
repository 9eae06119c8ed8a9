/*
 * Labelled timestamp paired with its list of AvailableTime end-time options.
 */
package com.dranovan.classifieds.feature.rentals.data.models

import androidx.annotation.Keep

@Keep
data class DateTimes(
    val label: String,
    val timestamp: Long,
    val endTimeArray: List<AvailableTime>
)
