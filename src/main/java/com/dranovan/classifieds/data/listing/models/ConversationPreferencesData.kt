/*
 * Wraps the attributes object one level below the response, and either level may be null.
 */
package com.dranovan.classifieds.data.listing.models

import androidx.annotation.Keep

@Keep
data class ConversationPreferencesData(
    val attributes: ConversationPreferencesAttributes?
)
