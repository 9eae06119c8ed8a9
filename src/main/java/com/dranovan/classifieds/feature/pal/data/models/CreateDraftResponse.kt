/*
 * Draft creation reply, holding a data string and its MetaResponse.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class CreateDraftResponse(
    val data: String,
    val meta: MetaResponse
)
