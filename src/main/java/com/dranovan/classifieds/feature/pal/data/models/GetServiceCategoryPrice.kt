/*
 * Wraps a nullable list of CategoryPrice entries, so a missing list stays null.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class GetServiceCategoryPrice(
    val categoryPrices: List<CategoryPrice>?
)
