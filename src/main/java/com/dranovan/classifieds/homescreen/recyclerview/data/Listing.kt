package com.dranovan.classifieds.homescreen.recyclerview.data

import com.dranovan.classifieds.model.Vertical

/**
 * Parent class for all different listing item
 * @param listingId String
 * @param title String
 * @param subtitle String
 * @param imageUrl String
 * @param price String
 * @param vertical Vertical
 * @param groupType String
 * @param isPlaceholder Boolean
 */
open class Listing constructor(
    val listingId: String?,
    val title: String?,
    val subtitle: String?,
    val imageUrl: String?,
    val price: String?,
    val vertical: Vertical,
    val groupType: String?,
    val isPlaceholder: Boolean = false
) {
    companion object {
        /**
         * Returns a listing with every field null and isPlaceholder set. ListingViewHolder then
         * keeps the image view and shows this vertical's placeholder icon.
         */
        fun default(vertical: Vertical): Listing {
            return Listing(
                listingId = null,
                title = null,
                subtitle = null,
                imageUrl = null,
                price = null,
                vertical = vertical,
                groupType = null,
                isPlaceholder = true
            )
        }
    }
}
