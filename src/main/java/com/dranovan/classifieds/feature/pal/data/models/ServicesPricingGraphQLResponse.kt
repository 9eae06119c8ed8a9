/*
 * Wraps optional GetServiceCategoryPriceData under data and carries no error list alongside it.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class ServicesPricingGraphQLResponse(
    val data: GetServiceCategoryPriceData?
)
