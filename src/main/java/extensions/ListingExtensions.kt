package extensions

import appdata.AppData
import com.dranovan.classifieds.helper.ListingHelper
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Vertical

/** Whether the member may renew the listing now (the rules of ListingHelper.listingEligibleForRenew). */
fun Listing.canRenew(appData: AppData): Boolean = appData.loginStatus && ListingHelper.listingEligibleForRenew(this)

/** Verticals whose listings can be marked sold or made available again (those My Listings marks sold). */
fun Vertical.canMarkSold(): Boolean = this == Vertical.General || this == Vertical.Cars || this == Vertical.Homes

// used by feature/flagging/viewmodels/FlagViewModel.kt
/** Cars and the other vehicle verticals. */
val Vertical.isTransportation: Boolean
    get() = isAutos
