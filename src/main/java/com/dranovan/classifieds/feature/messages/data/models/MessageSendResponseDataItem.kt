/*
 * Describes one sent message; unlike its wrappers, every field here is non-null, including the
 * creation date, which is kept as a string.
 */
package com.dranovan.classifieds.feature.messages.data.models

import androidx.annotation.Keep

@Keep
data class MessageSendResponseDataItem(
    val conversationSid: String,
    val sid: String,
    val index: Long,
    val author: String,
    val body: String,
    val dateCreated: String
)
