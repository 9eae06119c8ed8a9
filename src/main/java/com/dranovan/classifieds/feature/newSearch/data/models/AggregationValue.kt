/*
 * One aggregation bucket: a value's name and how many matched.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep

@Keep
data class AggregationValue(
    val name: String,
    val count: Int,
)
