package com.dranovan.classifieds.homescreen

import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.RentalHomeListing

/** Which listings the rows of the home screen show. */
object HomeScreenFilterRules {

    /** A rental shows once it is more than a draft and while it is not deleted. */
    @JvmStatic
    fun shouldDisplayListing(listing: RentalHomeListing?): Boolean =
        listing != null &&
            !RentalHomeListing.STATUS_DRAFT.equals(listing.status, ignoreCase = true) &&
            listing.getPhase() != Listing.Phase.DELETED

    /** A listing of a row of the given type: deleted listings never show, rentals as above. */
    @JvmStatic
    fun shouldDisplayListing(listing: Listing, groupType: String?): Boolean =
        if (listing is RentalHomeListing) shouldDisplayListing(listing) else listing.getPhase() != Listing.Phase.DELETED
}
