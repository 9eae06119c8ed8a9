package analytics

/** Where a detail page's event came from (the gallery's and the hero image's). */
typealias EventSource = events.EventSource

data class HeroImageSwipedEvent(val userId: String, val imageUrl: String?, val listingId: String, val source: EventSource)

data class CallEvent(val type: String, val userId: String, val listingId: String, val imageUrl: String?, val source: EventSource)

data class MessageEvent(val type: String, val userId: String, val listingId: String, val imageUrl: String?, val source: EventSource)

data class FavoriteEvent(val type: String, val userId: String, val listingId: String, val imageUrl: String?, val source: EventSource)
