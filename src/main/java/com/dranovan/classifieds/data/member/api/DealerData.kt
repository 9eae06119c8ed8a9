/*
 * Holds one dealer's profile, feed status, listing limits and contact flags, with every property
 * mutable and nullable.
 */
package com.dranovan.classifieds.data.member.api

import androidx.annotation.Keep

/**
 * Only bypassListingFee lacks a default, so each constructor call must pass it, even as null.
 */
@Keep
data class DealerData(
    var dealerName: String? = null,
    var memberId: String? = null,
    var city: String? = null,
    var state: String? = null,
    var zip: String? = null,
    var billingNumber: String? = null,
    var feed: Feed? = Feed(),
    var limits: Limits? = Limits(),
    var priceDrop: Boolean? = null,
    var bypassListingFee: List<BypassListingFee>?,
    var bandwidthIsTextable: Boolean? = null,
    var bandwidthNumber: String? = null,
)
