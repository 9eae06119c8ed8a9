/*
 * Identifies one favorited listing by listing type, listing id and member id.
 */
package com.dranovan.classifieds.feature.favorites.data.models

import androidx.annotation.Keep

@Keep
data class FavoriteListing(
        val listingType: String,
        val listingId: String,
        val memberId: String
)
