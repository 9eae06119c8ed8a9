/*
 * Holds one order's fields as nullable strings plus an optional list of line items, so callers
 * must null-check every value.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class OrderResponse(
    val id: String?,
    val created: String?,
    val listingId: String?,
    val merchantId: String?,
    val transactionId: String?,
    val statusId: String?,
    val status: String?,
    val notes: String?,
    val updated: String?,
    val lineItems: List<LineItem>?
)
