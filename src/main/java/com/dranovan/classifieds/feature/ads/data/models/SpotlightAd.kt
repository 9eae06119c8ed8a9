/*
 * One spotlight ad: id, type and link are always set, while company, place, photos and categories
 * may be null.
 */
package com.dranovan.classifieds.feature.ads.data.models

import androidx.annotation.Keep

@Keep
data class SpotlightAd(
	val id: String,
	val type: String,
	val companyName: String?,
	val companySummary: String?,
    val city: String?,
    val state: String?,
	val link: String,
	val photo: List<SpotlightPhoto>?,
	val category: String?,
	val subCategory: String?,
)
