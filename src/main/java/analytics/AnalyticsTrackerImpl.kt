package analytics

import android.os.Bundle
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.homescreen.recyclerview.data.Listing as ResultListing
import listings.Listing

/**
 * The screens' analytics calls: an event named by its category, with an action, a label and a
 * value. The screens reach them by casting their tracker (AnalyticsTracker) or their events store
 * (Ge.AppConfigStore); both are one and send through [logEvent].
 */
interface AnalyticsTrackerImpl {
    fun logEvent(name: String, params: Bundle?)

    fun trackEvent(category: String, action: String?, label: String?, value: Long?) {
        val params = Bundle().apply {
            action?.let { putString("action", it) }
            label?.let { putString("label", it) }
            value?.let { putLong("value", it) }
        }
        logEvent(category, params)
    }

    /** A category (and subcategory) picked from a vertical's category list. */
    fun track(vertical: Vertical?, category: String?, subCategory: String?) {
        val label = listOfNotNull(category, subCategory).joinToString("|").lowercase()
        trackEvent("find category|category search", vertical?.name?.lowercase(), label, null)
    }

    /** A contact action on a listing, numbered as the listing screens number them (6: email closed). */
    fun trackListingAction(action: Int, listing: Listing?, vertical: Vertical?, usingBandwidthPhone: Boolean) {
        val label = listOfNotNull(listing?.id, if (usingBandwidthPhone) "bandwidth" else null).joinToString("|")
        trackEvent("contact seller|$action", (vertical ?: listing?.vertical)?.name?.lowercase(), label, null)
    }

    /** A tap on the result at [position] of a results list. */
    fun logListingClick(position: Int, listing: ResultListing?, vertical: Vertical?, featured: Boolean) {
        val action = (vertical ?: listing?.vertical)?.name?.lowercase()
        trackEvent(if (featured) "listing click|featured" else "listing click", action, listing?.listingId, position.toLong())
    }

    // used by feature/contact/EmailActivity.kt (the listing it is handed is a stored listing)
    fun trackListingAction(action: Int, listing: com.dranovan.classifieds.model.Listing?, vertical: Vertical?, usingBandwidthPhone: Boolean) {
        val label = listOfNotNull(listing?.id, if (usingBandwidthPhone) "bandwidth" else null).joinToString("|")
        trackEvent("contact seller|$action", (vertical ?: listing?.vertical)?.name?.lowercase(), label, null)
    }

    // used by feature/search/srp/FloorPlansActivity.kt (its rows are stored listings)
    fun logListingClick(position: Int, listing: com.dranovan.classifieds.model.Listing?, vertical: Vertical?, featured: Boolean) {
        trackEvent(if (featured) "listing click|featured" else "listing click", (vertical ?: listing?.vertical)?.name?.lowercase(), listing?.id, position.toLong())
    }
}
