/*
 * Pairs optional listing data with an optional list of GraphQL errors; either may be null.
 */
package com.dranovan.classifieds.data.listing.models

import androidx.annotation.Keep
import com.dranovan.classifieds.data.base.GraphQlError

@Keep
data class FetchListingResponse(
    val data: FetchListingData?,
    val errors: List<GraphQlError>?
)
