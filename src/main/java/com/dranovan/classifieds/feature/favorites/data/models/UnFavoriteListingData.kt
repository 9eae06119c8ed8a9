/*
 * Holds the boolean unfavoriteListing result found under a response's data field.
 */
package com.dranovan.classifieds.feature.favorites.data.models

import androidx.annotation.Keep

@Keep
data class UnFavoriteListingData(
        val unfavoriteListing: Boolean
)
