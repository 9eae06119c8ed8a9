/*
 * One search-listings error: its message and the path of fields it concerns.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep

@Keep
data class SrpListingsError(
    val message: String,
    val path: List<String>
)
