/*
 * Module-internal record of a nullable id, name and non-basic listing count.
 */
package com.dranovan.classifieds.data.option.models

import androidx.annotation.Keep

@Keep
internal data class ServiceCategoryResponse(
    val id: String?,
    val name: String?,
    val totalNonBasicListings: Int?
)
