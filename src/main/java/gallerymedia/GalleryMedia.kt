package gallerymedia

import media.LoadingState

/** A photo or video page of the gallery. */
data class GalleryMedia(val url: String, val isVideo: Boolean = false, val loadingState: LoadingState = LoadingState.SUCCESS)
