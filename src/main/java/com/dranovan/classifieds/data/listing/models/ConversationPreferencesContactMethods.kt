/*
 * Maps each default contact key to a list of strings, and the whole map may be null.
 */
package com.dranovan.classifieds.data.listing.models

import androidx.annotation.Keep

@Keep
data class ConversationPreferencesContactMethods(
    val defaultContactMethod: Map<String, List<String>>?
)
