/*
 * Identifies a county by string id and display name.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class County(
    val id: String, val name: String
)
