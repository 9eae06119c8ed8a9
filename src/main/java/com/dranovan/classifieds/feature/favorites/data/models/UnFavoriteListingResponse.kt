/*
 * Result of an unfavorite request, reusing FavoriteListingErrors, with both data and errors
 * nullable.
 */
package com.dranovan.classifieds.feature.favorites.data.models

import androidx.annotation.Keep

@Keep
data class UnFavoriteListingResponse(
        val data: UnFavoriteListingData?,
        val errors: List<FavoriteListingErrors>?
)
