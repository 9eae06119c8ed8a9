/*
 * Wraps a non-null list of County entries under a single data field.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class RegionResponse(
    val data: List<County>
)
