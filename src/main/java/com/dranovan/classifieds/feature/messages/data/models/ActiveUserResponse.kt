/*
 * Wraps an optional ActiveUserData under a data field that defaults to null.
 */
package com.dranovan.classifieds.feature.messages.data.models

import androidx.annotation.Keep

@Keep
data class ActiveUserResponse(
    val data: ActiveUserData? = null,
)
