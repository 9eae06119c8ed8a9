package photogallery

import com.dranovan.classifieds.model.Vertical

/** What the gallery shows: its pages ([content]), the page shown and the video's playback. */
data class PhotoGalleryUiState(
    val vertical: Vertical,
    val listingId: String?,
    val initialPosition: Int,
    val currentPosition: Int,
    val videoURL: String?,
    val allowSave: Boolean,
    val sellerId: String?,
    val content: List<Any>,
    val videoPlaying: Boolean,
    val errorMessage: String?,
    val videoCurrentPosition: Long,
)

/** What the gallery's user does. */
sealed interface PhotoGalleryEvent

data class PageSelected(val position: Int) : PhotoGalleryEvent

object VideoPlaybackToggled : PhotoGalleryEvent

data class VideoPaused(val videoUrl: String) : PhotoGalleryEvent

data class VideoCompleted(val videoUrl: String) : PhotoGalleryEvent

data class VideoStarted(val videoUrl: String) : PhotoGalleryEvent

data class VideoProgressChanged(val currentPosition: Long) : PhotoGalleryEvent
