/*
 * Describes one active listing as a flat record of contact details, address, categories, opening
 * hours, payment settings and regions. All fields may be null except the four Boolean flags
 * isTest, terms, processPayment and processSubscriptionChange, which always need a value.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming this class; hours holds each entry as a
 * string-keyed map of untyped values.
 */
@Keep
data class ActiveServicePalListing(
    val id: String?,
    val merchantId: String?,
    val kslMemberId: String?,
    val name: String?,
    val address: String?,
    val address2: String?,
    val city: String?,
    val zip: String?,
    val state: String?,
    val phone: String?,
    val url: String?,
    val email: String?,
    val description: String?,
    val summary: String?,
    val video: String?,
    val license: String?,
    val isTest: Boolean,
    val primaryCategoryId: String?,
    val primaryCategory: String?,
    val secondaryCategoryId: String?,
    val secondaryCategory: String?,
    val hours: List<Map<String, Any>>?,
    val paymentId: String?,
    val terms: Boolean,
    val paymentMethodId: String?,
    val hideAddress: String?,
    val regions: List<String>?,
    val processPayment: Boolean,
    val processSubscriptionChange: Boolean
)
