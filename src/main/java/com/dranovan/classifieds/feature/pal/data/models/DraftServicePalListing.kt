/*
 * Holds a draft service listing in which only the validate and processPayment flags are non-null.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

/**
 * Keep stops shrinkers from renaming or removing these properties.
 */
@Keep
data class DraftServicePalListing(
    val name: String?,
    val address: String?,
    val zip: String?,
    val phone: String?,
    val validate: Boolean,
    val processPayment: Boolean,
    val primaryCategoryId: String?,
    val primaryCategory: String?,
    val secondaryCategoryId: String?,
    val secondaryCategory: String?
)
