/*
 * Pairs a ribbon's label text with a purchased flag, and neither field may be null.
 */
package com.dranovan.classifieds.data.listing.models

import androidx.annotation.Keep

@Keep
data class DisplayRibbon(
    val purchased: Boolean,
    val text: String
)
