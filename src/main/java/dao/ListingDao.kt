package dao

import com.dranovan.classifieds.model.CarListing
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Vertical

/** The listings stored on the device (drafts of the place-an-ad flow, posted ones ...). */
class ListingDao {
    /** The stored listings of [vertical] in [phase]; verticals without stored listings have none. */
    fun getListings(vertical: Vertical, phase: Listing.Phase): List<*> = when (vertical) {
        Vertical.Cars -> CarListing.queryListings(phase, true)
        Vertical.General -> GeneralListing.queryListings(phase, true)
        else -> emptyList<Any>()
    }
}
