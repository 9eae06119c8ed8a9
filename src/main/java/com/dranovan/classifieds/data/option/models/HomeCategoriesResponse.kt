/*
 * Wraps a nullable list of home category entries under response.
 */
package com.dranovan.classifieds.data.option.models

import androidx.annotation.Keep

@Keep
data class HomeCategoriesResponse(
    val response: List<HomeCategoryResponse>?,
)
