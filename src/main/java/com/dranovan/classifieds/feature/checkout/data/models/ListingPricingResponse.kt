/*
 * Wraps a GraphQL-style reply: the pricing data and a list of errors, and either may be null.
 */
package com.dranovan.classifieds.feature.checkout.data.models

import androidx.annotation.Keep
import com.dranovan.classifieds.data.base.GraphQlError

@Keep
data class ListingPricingResponse(
    val data: ListingPricingResponseData?,
    val errors: List<GraphQlError>?,
)
