/*
 * Result of a favorite request, with nullable data and nullable errors that callers must check
 * separately.
 */
package com.dranovan.classifieds.feature.favorites.data.models

import androidx.annotation.Keep

@Keep
data class FavoriteListingResponse(
        val data: FavoriteListingData?,
        val errors: List<FavoriteListingErrors>?
)
