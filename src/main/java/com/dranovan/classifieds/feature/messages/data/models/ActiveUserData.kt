/*
 * Holds the active-user payload: optional member info plus nullable messaging-enabled and
 * active-user flags.
 */
package com.dranovan.classifieds.feature.messages.data.models

import androidx.annotation.Keep

@Keep
data class ActiveUserData(
    val info: ActiveUserInfo? = null,
    val messagesEnabled: Boolean? = null,
    val activeUser: Boolean? = null,
)
