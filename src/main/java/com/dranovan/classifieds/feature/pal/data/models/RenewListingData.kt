/*
 * Holds the optional renewListing result that sits inside RenewListingResponse's data field.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class RenewListingData(
    val renewListing: RenewListingResult?
)
