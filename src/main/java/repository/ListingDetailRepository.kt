package repository

import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Vertical
import detail.UserActionRequested
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import navigator.ListingNavigator
import network.ApiClient
import saved.FavoritesRepository
import java.net.URLEncoder
import javax.inject.Inject

/**
 * The detail pages' listing repository: loads a listing through the API bus (call on the main
 * thread), saves it to or drops it from the member's favourites and sends the seller a lead.
 */
class ListingDetailRepository @Inject constructor(private val apiClient: ApiClient? = null) {
    /** The vertical of the listings [loadListing] asks for (the page sets it from its extras). */
    var vertical: Vertical = Vertical.General

    private val loaded = MutableStateFlow<Listing?>(null)
    /** The listing loaded last, null before. */
    val listing: StateFlow<Listing?> = loaded.asStateFlow()

    private val failure = MutableStateFlow<String?>(null)
    /** Why the last load failed, null when it didn't. */
    val error: StateFlow<String?> = failure.asStateFlow()

    private val favorite = MutableStateFlow<Boolean?>(null)
    /** The loaded listing's favourite state after the member changed it. */
    val favoriteChanges: StateFlow<Boolean?> = favorite.asStateFlow()

    private val favorites = FavoritesRepository()

    suspend fun loadListing(listingId: String) {
        val loader = ListingNavigator.createLoader(vertical, listingId, null, null, null) ?: return
        val result = loader.load(vertical)
        failure.value = result.error
        favorite.value = null
        result.listing?.let { loaded.value = it }
    }

    /** "favorite" adds the loaded listing to [userId]'s favourites, "unfavorite" removes it. */
    suspend fun handleUserAction(userId: String, event: UserActionRequested) {
        val listing = loaded.value?.takeIf { it.id == event.listingId } ?: return
        val add = event.action == "favorite"
        if (if (add) favorites.add(listing, userId) else favorites.remove(listing, userId)) {
            listing.favorite = add
            favorite.value = add
        }
    }

    /** Sends the seller of [info] a lead with the buyer's [note] and whether the buyer saved the listing. */
    suspend fun submitInfo(info: Listing, note: String, isSaved: Boolean) {
        val client = apiClient ?: return
        client.get("classifieds/${info.vertical.apiName}/trackLead?listingId=${info.id}" +
            "&note=${URLEncoder.encode(note, "UTF-8")}&saved=$isSaved")
    }
}
