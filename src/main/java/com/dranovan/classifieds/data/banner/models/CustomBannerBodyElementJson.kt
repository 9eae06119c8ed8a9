/*
 * One banner body element: a typed value with optional color and link text and URL, all nullable.
 */
package com.dranovan.classifieds.data.banner.models

import io.realm.internal.Keep

@Keep
data class CustomBannerBodyElementJson(
    val type: String?,
    val value: String?,
    val color: String?,
    val linkText: String?,
    val linkUrl: String?
)
