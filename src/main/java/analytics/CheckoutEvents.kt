/*
 * Data classes for the checkout screen's analytics events, each naming the listing type as a
 * string. Section, help and product-removal events also carry the section name. Only the completed
 * event carries the vertical, the optional listing and receipt, and whether the listing was
 * published.
 */
package analytics

import checkoutmodels.Receipt
import com.dranovan.classifieds.model.Vertical
import listingmodels.Listing

/** What happened at checkout, handed to the app's event sink. */
data class CheckoutCompletedEvent(val vertical: Vertical, val listing: Listing?, val isPublished: Boolean, val receipt: Receipt?)
data class CheckoutSkippedEvent(val listingType: String)
data class ExitPromptedEvent(val listingType: String)
data class ExitPromptDismissedEvent(val listingType: String)
data class HelpViewedEvent(val section: String, val listingType: String)
data class ProductRemovedEvent(val section: String, val listingType: String)
data class RemoveProductPromptedEvent(val section: String, val listingType: String)
data class RequiredProductDeclinedEvent(val listingType: String)
data class SectionInfoViewedEvent(val section: String, val listingType: String)
data class SectionViewedEvent(val section: String, val listingType: String)
