/*
 * Carries optional ConvertSearchUri data and an optional list of GraphQL errors.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep

import com.dranovan.classifieds.data.base.GraphQlError

@Keep
data class ConvertUriResponse(
    val data: ConvertSearchUri?,
    val errors: List<GraphQlError>?
)
