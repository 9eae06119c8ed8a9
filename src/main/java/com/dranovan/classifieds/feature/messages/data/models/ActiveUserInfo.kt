/*
 * Holds a member's id, first name and last name, each nullable and defaulting to null.
 */
package com.dranovan.classifieds.feature.messages.data.models

import androidx.annotation.Keep

@Keep
data class ActiveUserInfo(
    val memberId: Int? = null,
    val firstName: String? = null,
    val lastName: String? = null
)
