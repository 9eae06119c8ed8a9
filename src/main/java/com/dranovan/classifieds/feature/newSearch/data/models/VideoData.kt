/*
 * Holds a video's public video, poster and captions URLs, along with its id and its status.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep

@Keep
data class VideoData(
    val publicVideoUrl: String,
    val publicPosterUrl: String,
    val publicCaptionsUrl: String,
    val videoId: String,
    val status: String,
)
