/*
 * Tops the chain Response, Data, Attributes, ContactMethods, where every level is nullable, so
 * each step down to the map needs a null check.
 */
package com.dranovan.classifieds.data.listing.models

import androidx.annotation.Keep

@Keep
data class ConversationPreferencesResponse(
    val data: ConversationPreferencesData?
)
