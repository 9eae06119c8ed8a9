/*
 * Outer wrapper whose getServiceCategoryPrice property nests the category price list.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class GetServiceCategoryPriceData(
    val getServiceCategoryPrice: GetServiceCategoryPrice?
)
