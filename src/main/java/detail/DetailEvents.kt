package detail

import com.dranovan.classifieds.model.Listing

/** What the compose detail page reports to its view model. */
sealed interface DetailEvent

/** The listing ([info]) came in; it shows once the page has its status. */
data class InfoUpdated(val info: Listing) : DetailEvent

/** The member asks to save ([action] "favorite") or drop ("unfavorite") the listing. */
data class UserActionRequested(val listingId: String, val action: String) : DetailEvent

/** The page opens on [listingId]: load it. */
data class ListingSelected(val listingId: String) : DetailEvent

data class StatusLoaded(val isFavorite: Boolean, val isSaved: Boolean) : DetailEvent

data class HeroImageSwiped(val position: Int, val imageUrl: String?, val listingId: String) : DetailEvent

data class CallClicked(val type: String, val listingId: String, val imageUrl: String?) : DetailEvent

data class MessageClicked(val type: String, val listingId: String, val imageUrl: String?) : DetailEvent

data class FavoriteClicked(val type: String, val listingId: String, val imageUrl: String?) : DetailEvent

/** The page: the listing ([info], null until loaded), its status and the photo shown. */
sealed class DetailState(
    val isFavorite: Boolean,
    val isSaved: Boolean,
    val info: Listing?,
    val imageIndex: Int,
    val currentImageIndex: Int,
    val content: String?
)

class InitialDetailState : DetailState(false, false, null, 0, 0, null)

class LoadedDetailState(
    isFavorite: Boolean, isSaved: Boolean, info: Listing?, imageIndex: Int, currentImageIndex: Int, content: String?
) : DetailState(isFavorite, isSaved, info, imageIndex, currentImageIndex, content)
