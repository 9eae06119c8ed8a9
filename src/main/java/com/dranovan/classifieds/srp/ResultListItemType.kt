/*
 * Kinds of rows in the search results list. The adapter uses their ordinals as RecyclerView view
 * types, so reordering the constants changes those numbers, including the 0 given to items with no
 * type.
 */
package com.dranovan.classifieds.srp

import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Vertical

// search result list item
enum class ResultListItemType  {
    Listing,
    Ad,
    Loading,
    Header,
    Flag,
    Contact,
    ListingCommunity,
    ListingFloorPlan;

    fun isAnyListingType() : Boolean {
        return this == Listing || this == ListingCommunity || this == ListingFloorPlan
    }
    companion object {
        /**
         * Communities maps to ListingCommunity, FloorPlans maps to ListingFloorPlan, and every
         * other vertical maps to Listing.
         */
        fun resultListItemTypeForListing(listing: Listing) : ResultListItemType {
            return when (listing.vertical) {
                Vertical.Communities -> ListingCommunity
                Vertical.FloorPlans -> ListingFloorPlan
                else -> Listing
            }
        }

        // view type ordinal -> whether it denotes any listing type
        fun Int.isAnyListingType() : Boolean {
            // getOrNull turns an out-of-range value such as -1 or 8 into false instead of
            // throwing.
            return values().getOrNull(this)?.isAnyListingType() ?: false
        }

    }
}
