/*
 * Contact details with a required name and email and an optional phone.
 */
package com.dranovan.classifieds.feature.rentals.data.models

import androidx.annotation.Keep

@Keep
data class RentalCalendarContact(
    val phone: String?,
    val name: String,
    val email: String
)
