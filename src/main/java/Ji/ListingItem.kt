package Ji

import com.dranovan.classifieds.model.Listing

enum class ListingItemType { LISTING, LOADING }

/** Who offers a listing, as its card shows it (private party, dealer ...). */
data class CardSeller(val label: String?)

/** A listing as a result card shows it; [listing] is what its detail screen opens. */
data class ListingCard(
    val id: String,
    val title: String,
    val price: String,
    val imageUrl: String?,
    val isFollowed: Boolean,
    val followCount: Int,
    val seller: CardSeller? = null,
    val listing: Listing? = null,
)

/** One row of a listing list: a listing's [card], or a loading placeholder. */
data class ListingItem(val type: ListingItemType, val card: ListingCard? = null, val placeholderIndex: Int = 0)
