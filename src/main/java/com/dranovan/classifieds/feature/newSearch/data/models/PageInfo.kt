/*
 * Paging state, whose defaults mean no next page, an empty cursor and a zero total.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep

@Keep
data class PageInfo(
    val hasNextPage: Boolean = false,
    val endCursor: String = "",
    val total: Long = 0L
)
