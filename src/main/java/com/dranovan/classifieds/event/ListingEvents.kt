package com.dranovan.classifieds.event

/**
 * Listing changes that other screens follow through EventBus.
 */
class ListingEvents {
    class AddedToFavorites(val listingId: String)

    class RemoveFromFavorites(val listingId: String)

    /** A draft listing was stored locally. */
    class DraftSaved
}
