/*
 * Holds a single token string for messaging, which may be null.
 */
package com.dranovan.classifieds.feature.messages.data.models

import androidx.annotation.Keep

@Keep
data class MessagesTokenData(
    val token: String?
)
