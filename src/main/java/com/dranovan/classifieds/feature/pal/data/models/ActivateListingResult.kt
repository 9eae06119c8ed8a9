/*
 * Innermost activation result; listingActivated may be true, false or null.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class ActivateListingResult(
    val listingActivated: Boolean?
)
