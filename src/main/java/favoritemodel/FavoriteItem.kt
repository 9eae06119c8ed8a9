package favoritemodel

import com.dranovan.classifieds.model.Vertical

/** A change to one listing's favourite: add it ([favorite] true) or remove it, in its [vertical]. */
data class FavoriteItem(val vertical: Vertical, val favorite: Boolean)
