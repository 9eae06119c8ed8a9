package analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import user.UserProfile

/** Sends the app's analytics events and the signed-in user's id to Firebase Analytics. */
class AnalyticsTracker(private val firebaseAnalytics: FirebaseAnalytics) : AnalyticsTrackerImpl {
    var userId: String? = null
        private set

    override fun logEvent(name: String, params: Bundle?) {
        firebaseAnalytics.logEvent(name, params)
    }

    companion object {
        /** Tags the tracker's events with the profile's user id (none for an empty id). */
        fun identify(tracker: AnalyticsTracker, profile: UserProfile) {
            tracker.userId = profile.userId.ifEmpty { null }
            tracker.firebaseAnalytics.setUserId(tracker.userId)
        }
    }

    // used by feature/gallery/PhotoGalleryActivity.kt
    /** The ad slot of a screen of [vertical]'s listings found by [section] (the ad network is a stand-in). */
    fun createAdSlot(vertical: com.dranovan.classifieds.model.Vertical, section: com.dranovan.classifieds.model.RefineOptions?,
                     position: Position, getCategory: category.GetCategory): adslots.AdSlot =
        adslots.AdSlot(vertical, position, mapOf("section" to section?.toString()))

    // used by feature/flagging/viewmodels/FlagViewModel.kt
    /** An event with its label, the listing it concerns and that listing's category. */
    fun logEvent(name: String, label: String?, listingId: String?, category: String?) =
        logEvent(name, Bundle().apply {
            putString("label", label)
            putString("listing_id", listingId)
            putString("category", category)
        })
}
