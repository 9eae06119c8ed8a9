/*
 * Module-internal wrapper holding a nullable list of ServiceCategoryResponse entries.
 */
package com.dranovan.classifieds.data.option.models

import androidx.annotation.Keep

@Keep
internal data class ServiceCategoriesResponse(
    val data: List<ServiceCategoryResponse>?
)
