/*
 * Wraps MessagesTokenData under a data field that may be null.
 */
package com.dranovan.classifieds.feature.messages.data.models

import androidx.annotation.Keep

@Keep
data class MessagesTokenResponse(
    val data: MessagesTokenData?
)
