/*
 * Reads the video URI from saved state under VIDEO_URI_KEY; missing means an empty string.
 */
package com.dranovan.classifieds.feature.video

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class VideoPlayerViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {
    val videoUri: String = savedStateHandle["VIDEO_URI_KEY"] ?: ""
}
