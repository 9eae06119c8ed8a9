/*
 * One home category as key, value and count; each may be absent.
 */
package com.dranovan.classifieds.data.option.models

import androidx.annotation.Keep

@Keep
data class HomeCategoryResponse(
    val key: String?,
    val value: String?,
    val count: Int?,
)
