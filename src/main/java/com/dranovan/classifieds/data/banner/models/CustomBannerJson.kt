/*
 * Banner title, colors, optional vertical and a list of body elements; every field is nullable.
 */
package com.dranovan.classifieds.data.banner.models

import io.realm.internal.Keep

@Keep
data class CustomBannerJson(
    val title: String?,
    val titleColor: String?,
    val borderColor: String?,
    val backgroundColor: String?,
    val bodyColor: String?,
    val vertical: String?,
    val bodyJson: List<CustomBannerBodyElementJson>?
)
