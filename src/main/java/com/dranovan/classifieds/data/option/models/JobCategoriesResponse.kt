/*
 * Wraps a nullable list of job category entries under response.
 */
package com.dranovan.classifieds.data.option.models

import androidx.annotation.Keep

@Keep
data class JobCategoriesResponse(
    val response: List<JobCategoryResponse>?,
)
