/*
 * Top-level home listing wrapper whose data, and the existingHome inside it, may both be null.
 */
package com.dranovan.classifieds.data.listing.models

import androidx.annotation.Keep

@Keep
data class HomeListingResponse(
    val data: HomeListingData?
)
