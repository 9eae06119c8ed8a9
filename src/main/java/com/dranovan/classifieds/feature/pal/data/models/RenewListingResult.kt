/*
 * Holds one nullable flag, so callers must treat null apart from false.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class RenewListingResult(
    val listingRenewed: Boolean?
)
