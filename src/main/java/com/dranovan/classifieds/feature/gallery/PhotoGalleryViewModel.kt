/*
 * Keeps the gallery screen's state. It reads the launch arguments from SavedStateHandle, builds
 * the media list once from appData, and exposes the result as a StateFlow. The UI sends its
 * actions through onEvent, which updates the paging and video fields and reports analytics events.
 * The content list is never rebuilt after construction. Ad loading starts once, in init.
 */
package com.dranovan.classifieds.feature.gallery

import ads.AdHelper
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import appdata.AppData
import dagger.hilt.android.lifecycle.HiltViewModel
import events.AppEventSink
import events.EventSource
import events.GalleryImageViewedEvent
import events.VideoCompletedEvent
import events.VideoPausedEvent
import events.VideoPlayedEvent
import gallerymedia.GalleryMedia
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import media.LoadingState
import mediamappers.toGalleryMedia
import photogallery.PageSelected
import photogallery.PhotoGalleryEvent
import photogallery.PhotoGalleryUiState
import photogallery.VideoCompleted
import photogallery.VideoPaused
import photogallery.VideoPlaybackToggled
import photogallery.VideoProgressChanged
import photogallery.VideoStarted
import photos.mapToPhotoGalleryPhoto
import user.UserData
import com.dranovan.classifieds.model.Vertical

@HiltViewModel
class PhotoGalleryViewModel @Inject constructor(
    private val adHelper: AdHelper,
    private val appEvents: AppEventSink,
    private val userData: UserData,
    private val appData: AppData,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * The stored Int is an ordinal. A missing value selects the first entry, and an out-of-range
     * value throws while the view model is being constructed.
     */
    private val vertical = Vertical.entries[savedStateHandle.get<Int>("EXTRA_VERTICAL") ?: 0]
    private val startIndex = savedStateHandle.get<Int>("EXTRA_START_INDEX") ?: 0
    private val videoUrl = savedStateHandle.get<String?>("EXTRA_VIDEO_URL")
    private val listingId = savedStateHandle.get<String?>("EXTRA_LISTING_ID")
    private val sellerId = savedStateHandle.get<String?>("EXTRA_SELLER_ID")
    private val allowSave = savedStateHandle.get<Boolean>("EXTRA_ALLOW_SAVE") ?: false
    private val eligibleForCaramelPromo = savedStateHandle.get<Boolean>("EXTRA_IS_ELIGIBLE_FOR_CARAMEL_PROMO") ?: false
    private val videoCurrentPosition = savedStateHandle.get<Long>("EXTRA_VIDEO_CURRENT_POSITION") ?: 0L

    /**
     * Each photo is mapped with the vertical. A null appData.photoGallery yields an empty list,
     * not a failure.
     */
    private val photos = appData.photoGallery?.map { it.mapToPhotoGalleryPhoto(vertical) } ?: emptyList()
    /**
     * mapNotNull drops the items that do not convert, and filterIsInstance keeps only
     * GalleryMedia. Of the rest, only SUCCESS items stay: from three items where one fails to
     * convert and one has a failed loading state, one remains.
     */
    private val successfulItems = appData.gallery
        ?.mapNotNull(::toGalleryMedia)
        ?.filterIsInstance<GalleryMedia>()
        ?.filter { photo -> photo.loadingState == LoadingState.SUCCESS }
        ?: emptyList()
    /**
     * Both null and "" give no video entry, so the video slot is present only for a real URL.
     */
    private val video = if (!videoUrl.isNullOrEmpty()) {
        GalleryMedia(url = videoUrl, isVideo = true)
    } else {
        null
    }

    /**
     * currentPosition starts at -1 so that the first PageSelected always counts as a change, even
     * for page 0. videoPlaying starts true only when there is a resume point: 1500 gives true, 0
     * gives false.
     */
    private val uiState = MutableStateFlow(
        PhotoGalleryUiState(
            vertical = vertical,
            listingId = listingId,
            initialPosition = startIndex,
            currentPosition = -1,
            videoURL = videoUrl,
            allowSave = allowSave,
            sellerId = sellerId,
            // Ad placeholders first, then the video, the photos and the loaded media.
            content = appData.placeholderAdSlots(vertical, eligibleForCaramelPromo) +
                (listOfNotNull(video) + (photos + successfulItems)),
            videoPlaying = videoCurrentPosition > 0,
            errorMessage = null,
            videoCurrentPosition = videoCurrentPosition,
        ),
    )

    /**
     * Callers get a read-only view. Only onEvent changes the state.
     */
    val uiStateFlow = uiState.asStateFlow()

    init {
        // The launch is tied to viewModelScope, so the ad load is cancelled if the view model is
        // cleared first.
        viewModelScope.launch {
            refreshAds()
        }
    }

    fun onEvent(event: PhotoGalleryEvent) {
        when (event) {
            is PageSelected -> {
                // A repeated selection of the current page neither changes the state nor sends a
                // second view event. initialPosition is moved as well, so both fields hold the
                // last selected page.
                if (event.position != uiState.value.currentPosition) {
                    uiState.update {
                        it.copy(
                            currentPosition = event.position,
                            initialPosition = event.position,
                        )
                    }

                    // Missing ids become empty strings here, and the user id falls back to "Not
                    // Specified". The video events instead use "not specified" for all three.
                    val listingId = listingId.orEmpty()
                    val sellerId = sellerId.orEmpty()
                    appEvents.trackEvent(
                        GalleryImageViewedEvent(
                            userData.profile.value?.userId ?: "Not Specified",
                            sellerId,
                            listingId,
                            EventSource.GALLERY,
                        ),
                    )
                }
            }
            is VideoPlaybackToggled -> {
                // This only flips the flag. No analytics event is sent, unlike a start, pause or
                // completion.
                uiState.update {
                    it.copy(videoPlaying = !it.videoPlaying)
                }
            }
            is VideoPaused -> {
                // The pause is reported before the state changes. The state is then set to not
                // playing, whatever it was.
                val userId = userData.profile.value?.userId ?: "not specified"
                val sellerId = sellerId ?: "not specified"
                val listingId = listingId ?: "not specified"
                appEvents.trackEvent(
                    VideoPausedEvent(
                        event.videoUrl,
                        userId,
                        sellerId,
                        listingId,
                        EventSource.GALLERY,
                    ),
                )
                uiState.update {
                    it.copy(videoPlaying = false)
                }
            }
            is VideoCompleted -> {
                val userId = userData.profile.value?.userId ?: "not specified"
                val sellerId = sellerId ?: "not specified"
                val listingId = listingId ?: "not specified"
                appEvents.trackEvent(
                    VideoCompletedEvent(
                        event.videoUrl,
                        userId,
                        sellerId,
                        listingId,
                        EventSource.GALLERY,
                    ),
                )
                uiState.update {
                    it.copy(videoPlaying = false)
                }
            }
            is VideoStarted -> {
                // The start is tracked first, then playback is marked active.
                trackVideoPlayed(event.videoUrl)
                uiState.update {
                    it.copy(videoPlaying = true)
                }
            }
            is VideoProgressChanged -> {
                // Only the position is stored. No event is sent and the playing flag is left
                // alone.
                uiState.update {
                    it.copy(videoCurrentPosition = event.currentPosition)
                }
            }
        }
    }

    /**
     * Uses the same "not specified" fallbacks as the pause and completion events, so all three
     * video events fill these fields the same way.
     */
    private fun trackVideoPlayed(videoUrl: String) {
        val userId = userData.profile.value?.userId ?: "not specified"
        val sellerId = sellerId ?: "not specified"
        val listingId = listingId ?: "not specified"
        appEvents.trackEvent(
            VideoPlayedEvent(
                videoUrl,
                userId,
                sellerId,
                listingId,
                EventSource.GALLERY,
            ),
        )
    }

    /**
     * Ads are loaded for the vertical fixed at construction. Because this is a suspending call, it
     * runs inside the coroutine started in init.
     */
    private suspend fun refreshAds() {
        adHelper.loadAds(vertical)
    }
}
