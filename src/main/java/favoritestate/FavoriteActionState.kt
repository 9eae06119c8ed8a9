package favoritestate

/** The outcome of the last favourite change on the favourites screen. */
sealed interface FavoriteActionState

object FavoriteActionIdle : FavoriteActionState

data class FavoriteActionError(val message: String) : FavoriteActionState

/** [favoriteResponse] is the back end's answer: a FavoriteListingResponse or an UnFavoriteListingResponse. */
data class FavoriteActionSuccess(val favoriteResponse: Any?) : FavoriteActionState
