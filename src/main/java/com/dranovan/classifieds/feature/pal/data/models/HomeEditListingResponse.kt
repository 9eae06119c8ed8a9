/*
 * Response envelope with an untyped response, a server string and an integer status, all nullable.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class HomeEditListingResponse(
    val response: Any?,
    val server: String?,
    val status: Int?
)
