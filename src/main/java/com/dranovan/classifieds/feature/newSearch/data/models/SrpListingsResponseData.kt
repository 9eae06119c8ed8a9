/*
 * Wraps the search listings and defaults to an empty SearchListingsData when none is given.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep

@Keep
data class SrpListingsResponseData(
    val searchListings: SearchListingsData = SearchListingsData()
)
