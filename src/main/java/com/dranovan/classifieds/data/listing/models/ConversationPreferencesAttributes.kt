/*
 * Holds the optional messages section of the conversation preferences payload, so readers must
 * handle it being null.
 */
package com.dranovan.classifieds.data.listing.models

import androidx.annotation.Keep

@Keep
data class ConversationPreferencesAttributes(
    val messages: ConversationPreferencesContactMethods?
)
