/*
 * Holds a listing's main image URL, blank by default, and an optional description.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep

@Keep
data class PrimaryImageData(
    val url: String = "",
    val description: String? = null,
)
