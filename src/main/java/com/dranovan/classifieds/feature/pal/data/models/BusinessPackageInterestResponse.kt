/*
 * Pairs nullable interest data with nullable GraphQL errors from one reply.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep
import com.dranovan.classifieds.data.base.GraphQlError

@Keep
data class BusinessPackageInterestResponse(
    val data: BusinessPackageInterestData?,
    val errors: List<GraphQlError>?
)
