package detail

import com.dranovan.classifieds.model.CarListing
import com.dranovan.classifieds.model.Listing

/** The car detail page's state: the car shown, or null before one is loaded. */
data class CarDetailState(val listing: CarListing?)

/** The general detail page's state: the listing shown, or null before one is loaded. */
data class GeneralDetailState(val listing: Listing?)
