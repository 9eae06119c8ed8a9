/*
 * Wraps a GraphQL reply, where either the data payload or the errors list may be null.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep
import com.dranovan.classifieds.data.base.GraphQlError

@Keep
data class ActivateListingResponse(
    val data: ActivateListingData?,
    val errors: List<GraphQlError>?
)
