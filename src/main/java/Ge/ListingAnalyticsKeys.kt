package Ge

import com.dranovan.classifieds.analytics.AnalyticsFormat
import com.dranovan.classifieds.model.Listing

// The keys a listing's analytics events carry, as the older screens send them with "favorite|delete".
val Listing.primaryKey: String? get() = AnalyticsFormat.getVerticalCategory(this)

val Listing.numericId: String? get() = AnalyticsFormat.getCurrentMemberListingIdString(this)

val Listing.secondaryKey: Long get() = AnalyticsFormat.formatListingPriceAsLong(this)
