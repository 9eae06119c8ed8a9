/*
 * Pairs a paging cursor with the listing node it points at.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep

@Keep
data class SearchListingEdge(
    val cursor: String = "",
    val node: SearchListingNode = SearchListingNode(),
)
