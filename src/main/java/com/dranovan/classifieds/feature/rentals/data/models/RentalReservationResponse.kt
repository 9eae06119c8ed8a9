/*
 * Wraps a list of RentalReservationData, which may be empty.
 */
package com.dranovan.classifieds.feature.rentals.data.models

import androidx.annotation.Keep

@Keep
data class RentalReservationResponse(
    val data: List<RentalReservationData>
)
