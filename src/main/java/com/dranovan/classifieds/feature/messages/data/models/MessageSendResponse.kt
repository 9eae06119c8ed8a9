/*
 * Carries a send-message result as a nullable error list and nullable data, with no defaults.
 */
package com.dranovan.classifieds.feature.messages.data.models

import androidx.annotation.Keep

@Keep
data class MessageSendResponse(
    val errors: List<String>?,
    val data: MessageSendResponseData?
)
