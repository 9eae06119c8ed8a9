/*
 * Data classes reporting gallery image views and video play, pause and completion, each with its
 * user, seller, listing and EventSource. None implements TrackedEvent, so AppEventSink.track emits
 * them on its events stream but not to analytics.
 */
package events

/** Where an app event came from. */
enum class EventSource { GALLERY, HERO_IMAGE }

data class GalleryImageViewedEvent(val userId: String, val sellerId: String, val listingId: String, val source: EventSource)

data class VideoPlayedEvent(val videoUrl: String, val userId: String, val sellerId: String, val listingId: String, val source: EventSource)

data class VideoPausedEvent(val videoUrl: String, val userId: String, val sellerId: String, val listingId: String, val source: EventSource)

data class VideoCompletedEvent(val videoUrl: String, val userId: String, val sellerId: String, val listingId: String, val source: EventSource)
