/*
 * Wraps the fetchListing result that sits inside a listing response's data.
 */
package com.dranovan.classifieds.data.listing.models

import androidx.annotation.Keep

@Keep
data class FetchListingData(
    val fetchListing: FetchListingInfo
)
