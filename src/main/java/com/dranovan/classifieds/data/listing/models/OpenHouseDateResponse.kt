/*
 * Describes an open house slot as three nullable strings, a date plus from and to, which stay
 * unparsed here.
 */
package com.dranovan.classifieds.data.listing.models

import androidx.annotation.Keep

@Keep
data class OpenHouseDateResponse(
    val date: String?,
    val from: String?,
    val to: String?
)
