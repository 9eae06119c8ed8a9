package analytics

import com.dranovan.classifieds.model.Listing

/** The values the coupons screen reports a listing's analytics under. */
object AnalyticsHelpers {
    /** A value as the analytics labels write it: trimmed, lower case, spaces as dashes. */
    fun formatValue(value: String): String = value.trim().lowercase().replace(Regex("\\s+"), "-")

    /** The listing's vertical, as the event's label; null without a listing. */
    fun listingCategory(listing: Listing?): String? = listing?.vertical?.name?.lowercase()

    /** The listing's number, as the event's value; null without a listing or for an id that is no number. */
    fun listingLabel(listing: Listing?): Long? = listing?.id?.toLongOrNull()
}

/** Where the listing is: "city, state", or null when it names neither. */
fun Listing.locationName(): String? = listOfNotNull(city, state).filter { it.isNotBlank() }.joinToString(", ").ifEmpty { null }

// used by feature/flagging/viewmodels/FlagViewModel.kt
/** The report reasons as one analytics label: sorted, joined with pipes. */
fun joinReasons(reasons: List<String>): String =
    com.dranovan.classifieds.analytics.AnalyticsFormat.sortStringsPipeSeparate(reasons).orEmpty()

fun listingCategory(listing: Listing?): String? = AnalyticsHelpers.listingCategory(listing)

/** The listing's member, poster and id, as the analytics events write them. */
fun listingId(listing: Listing?): String =
    com.dranovan.classifieds.analytics.AnalyticsFormat.getMemberPosterListingIdString(listing)
