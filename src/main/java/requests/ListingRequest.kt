package requests

import com.dranovan.classifieds.model.Vertical

/** A listing to load: which vertical's API to ask, and its id. */
data class ListingRequest(val vertical: Vertical, val listingId: String)
