package com.dranovan.classifieds.feature.rentals.data.models

import androidx.annotation.Keep

/**
 * Basic information about a user.
 *
 * @property memberId The member ID of the user.
 * @property name The user's name.
 * @property email The email address of the user.
 * @property phone The phone number of the user.
 */
@Keep
data class UserInfo(
    val memberId: Long,
    val name: String,
    val email: String,
    val phone: String
)
