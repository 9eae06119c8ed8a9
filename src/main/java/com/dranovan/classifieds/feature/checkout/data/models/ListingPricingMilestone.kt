/*
 * One pricing milestone: a title, a hidden flag and its products, each nullable.
 */
package com.dranovan.classifieds.feature.checkout.data.models

import androidx.annotation.Keep

@Keep
data class ListingPricingMilestone(
    val title: String?,
    val hidden: Boolean?,
    val products: List<ListingPricingProduct>?
)
