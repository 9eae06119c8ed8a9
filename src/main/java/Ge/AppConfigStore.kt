package Ge

import analytics.AnalyticsTracker
import android.os.Bundle
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.homescreen.recyclerview.data.Listing as ResultListing
import listings.Listing

/** The app's analytics events: a category with an action, a label and an optional value. */
class AppConfigStore(private val analyticsTracker: AnalyticsTracker) {
    fun track(category: String, action: String?, label: String?, value: Long?) {
        val params = Bundle().apply {
            action?.let { putString("action", it) }
            label?.let { putString("label", it) }
            value?.let { putLong("value", it) }
        }
        analyticsTracker.logEvent(category, params)
    }

    fun trackEvent(category: String, action: String?, label: String?, value: Long?) =
        track(category, action, label, value)

    /** A category (and subcategory) picked from a vertical's category list. */
    fun track(vertical: Vertical?, category: String?, subCategory: String?) {
        val label = listOfNotNull(category, subCategory).joinToString("|").lowercase()
        track("find category|category search", vertical?.name?.lowercase(), label, null)
    }

    /** A contact action on a listing, numbered as the listing screens number them (6: email closed). */
    fun trackListingAction(action: Int, listing: Listing?, vertical: Vertical?, usingBandwidthPhone: Boolean) {
        val label = listOfNotNull(listing?.id, if (usingBandwidthPhone) "bandwidth" else null).joinToString("|")
        track("contact seller|$action", (vertical ?: listing?.vertical)?.name?.lowercase(), label, null)
    }

    /** A tap on the result at [position] of a results list. */
    fun logListingClick(position: Int, listing: ResultListing?, vertical: Vertical?, featured: Boolean) {
        val action = (vertical ?: listing?.vertical)?.name?.lowercase()
        track(if (featured) "listing click|featured" else "listing click", action, listing?.listingId, position.toLong())
    }
}
