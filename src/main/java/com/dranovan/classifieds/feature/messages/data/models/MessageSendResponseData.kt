/*
 * Wraps the sent message item in a field that may be null.
 */
package com.dranovan.classifieds.feature.messages.data.models

import androidx.annotation.Keep

@Keep
data class MessageSendResponseData(
    val message: MessageSendResponseDataItem?
)
