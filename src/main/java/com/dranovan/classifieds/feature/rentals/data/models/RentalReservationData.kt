/*
 * Describes one reservation: its identifiers, text fields, two separate status strings, requester
 * and owner UserInfo, and its ReservationTime.
 */
package com.dranovan.classifieds.feature.rentals.data.models

import androidx.annotation.Keep

@Keep
data class RentalReservationData(
    val id: String,
    val uid: String,
    val location: String,
    val title: String,
    val description: String,
    val status: String,
    val confirmationStatus: String,
    val requester: UserInfo,
    val owner: UserInfo,
    val time: ReservationTime
)
