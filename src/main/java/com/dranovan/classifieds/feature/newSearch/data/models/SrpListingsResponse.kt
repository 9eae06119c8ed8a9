/*
 * The top-level search-listings reply, where both data and errors default to null when they are
 * absent.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep

@Keep
data class SrpListingsResponse(
    val data: SrpListingsResponseData? = null,
    val errors: List<SrpListingsError>? = null
)
