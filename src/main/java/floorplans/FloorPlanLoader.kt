/*
 * Both public actions go through one private routine. It asks the favourites repository to add or
 * remove the listing for the current member id, and changes the listing's own flag and count only
 * when the repository reports success. The row's loading indicator wraps the repository call.
 */
package floorplans

import android.app.Activity
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.view.FavoriteAdView
import listings.ListingRepository
import saved.FavoritesRepository
import user.UserData

/**
 * The favourite actions of a floor plans list: [executeAction] adds a plan to the signed-in
 * member's favourites, [openMap] removes it; the row's favourite control shows the outcome.
 */
class FloorPlanLoader(
    val vertical: Vertical,
    val userData: UserData,
    val listingRepository: ListingRepository,
    val favoritesRepository: FavoritesRepository,
) {
    suspend fun executeAction(activity: Activity, listing: Listing?, callback: FavoriteAdView?) =
        setFavorite(listing, callback, true)

    suspend fun openMap(activity: Activity, listing: Listing?, callback: FavoriteAdView?) =
        setFavorite(listing, callback, false)

    private suspend fun setFavorite(listing: Listing?, callback: FavoriteAdView?, favorite: Boolean) {
        // A null listing returns before the loading indicator is touched, so the row shows no
        // change.
        listing ?: return
        callback?.setLoading(true)
        val memberId = userData.profile.value?.userId
        val done = if (favorite) favoritesRepository.add(listing, memberId) else favoritesRepository.remove(listing, memberId)
        // Loading is cleared before the result is checked, so it also clears when the repository
        // reports failure.
        callback?.setLoading(false)
        if (done) {
            listing.favorite = favorite
            // A plan with 4 favourites goes to 5 on a confirmed add and to 3 on a confirmed
            // remove; the new count is then pushed to the row.
            listing.numFavorites += if (favorite) 1 else -1
            callback?.updateFavoriteCount(listing.numFavorites)
            callback?.setFavorited(favorite, true)
        }
    }
}
