/*
 * Pairs a media type string with an optional image and an optional video.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep

@Keep
data class MediaData(
    val type: String,
    val image: ImageData?,
    val video: VideoData?
)
