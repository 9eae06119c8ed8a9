package com.dranovan.classifieds.srp

/**
 * A partial change to one result row, handed to RecyclerView as an item-changed payload so that
 * the row's listing page updates in place instead of being rebound whole.
 */
sealed class ListingResultListItemChange

/** The row's listing was saved to or removed from the favorites. */
class FavoriteListingResultListItemChange(val isFavorite: Boolean) : ListingResultListItemChange()
