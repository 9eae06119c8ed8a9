/*
 * Pairs optional renewal data with an optional GraphQlError list, so either or both may be null.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep
import com.dranovan.classifieds.data.base.GraphQlError

@Keep
data class RenewListingResponse(
    val data: RenewListingData?,
    val errors: List<GraphQlError>?
)
