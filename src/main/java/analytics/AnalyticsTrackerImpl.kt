package analytics

import android.os.Bundle
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.homescreen.recyclerview.data.Listing as ResultListing
import listings.Listing

/**
 * The current screens' analytics events, sent through [AnalyticsTracker]: an event named by its
 * category, with the action, label and value given. The graph's AppConfigStore is one, and screens
 * reach these calls by casting it.
 */
open class AnalyticsTrackerImpl(private val analyticsTracker: AnalyticsTracker) {

    fun trackEvent(category: String, action: String?, label: String?, value: String?) {
        val params = Bundle().apply {
            action?.let { putString("action", it) }
            label?.let { putString("label", it) }
            value?.let { putString("value", it) }
        }
        analyticsTracker.logEvent(category, params)
    }

    /** A category (and subcategory) picked from a vertical's category list. */
    fun track(vertical: Vertical?, category: String?, subCategory: String?) {
        val label = listOfNotNull(category, subCategory).joinToString("|").lowercase()
        trackEvent("find category|category search", vertical?.name?.lowercase(), label, null)
    }

    /** A contact action on a listing, numbered as the listing screens number them (6: email closed). */
    fun trackListingAction(action: Int, listing: Listing?, vertical: Vertical?, usingBandwidthPhone: Boolean) {
        val value = if (usingBandwidthPhone) "bandwidth" else null
        trackEvent("contact seller|$action", (vertical ?: listing?.vertical)?.name?.lowercase(), listing?.id, value)
    }

    /** A tap on the result at [position] of a results list. */
    fun logListingClick(position: Int, listing: ResultListing?, vertical: Vertical?, featured: Boolean) {
        val action = (vertical ?: listing?.vertical)?.name?.lowercase()
        trackEvent(if (featured) "listing click|featured" else "listing click", action, listing?.listingId, position.toString())
    }
}
