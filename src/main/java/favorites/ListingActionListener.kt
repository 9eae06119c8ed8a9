package favorites

import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.view.FavoriteAdView

/** A listing row's favourite control: [onListingAction] adds the listing to the favourites, [onListingSelected] removes it. */
interface ListingActionListener {
    fun onListingSelected(callback: FavoriteAdView?, listing: Listing)
    fun onListingAction(callback: FavoriteAdView?, listing: Listing)
}
