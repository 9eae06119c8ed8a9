/*
 * Same envelope shape as HomeEditListingResponse, but response is typed as
 * PostListingResponseData.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class HomePostListingResponse(
    val response: PostListingResponseData?,
    val server: String?,
    val status: Int?
)
