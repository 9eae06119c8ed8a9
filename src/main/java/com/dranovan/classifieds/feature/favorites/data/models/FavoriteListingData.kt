/*
 * Carries the favoriteListing object found under a response's data field.
 */
package com.dranovan.classifieds.feature.favorites.data.models

import androidx.annotation.Keep

@Keep
data class FavoriteListingData(
        val favoriteListing: FavoriteListing
)
