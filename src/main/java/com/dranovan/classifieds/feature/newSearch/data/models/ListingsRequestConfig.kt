/*
 * Carries counts and positions for featured and spotlight items in a listings request.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep

@Keep
data class ListingsRequestConfig(
    val featuredCount: Int,
    val featuredPosition: Int,
    val spotlightCount: Int,
    val spotlightPosition: Int
)
