/*
 * Day strings with optional start and end times; the companion is empty.
 */
package com.dranovan.classifieds.feature.rentals.data.models

import androidx.annotation.Keep

@Keep
data class Availability(
    val dayArray: List<String>,
    val startTime: String?,
    val endTime: String?
) {
    companion object
}
