/*
 * An image's URL with an optional description.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep

@Keep
data class ImageData(
    val url: String,
    val description: String?
)
