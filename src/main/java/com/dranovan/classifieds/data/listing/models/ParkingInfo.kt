/*
 * Describes parking by a name and a capacity, either of which may be absent.
 */
package com.dranovan.classifieds.data.listing.models

import androidx.annotation.Keep

@Keep
data class ParkingInfo(
    val name: String?,
    val capacity: Int?
)
