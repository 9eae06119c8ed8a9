/*
 * Carries a nullable integer id and an optional nested message object for a listing.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class PostListingResponseData(
    val id: Int?,
    val message: PostListingResponseMessage?
)
