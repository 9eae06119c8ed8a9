/*
 * One job category with id, name and count; each may be null.
 */
package com.dranovan.classifieds.data.option.models

import androidx.annotation.Keep

@Keep
data class JobCategoryResponse(
    val id: String?,
    val name: String?,
    val count: Int?,
)
