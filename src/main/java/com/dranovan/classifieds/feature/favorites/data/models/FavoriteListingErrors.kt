/*
 * One error entry, holding a message and the path list it refers to.
 */
package com.dranovan.classifieds.feature.favorites.data.models

import androidx.annotation.Keep

@Keep
data class FavoriteListingErrors(
        val message: String,
        val path: List<String>
)
