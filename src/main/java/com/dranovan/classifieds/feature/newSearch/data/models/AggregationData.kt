/*
 * Groups one field's aggregation buckets, each a name with a count.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep

@Keep
data class AggregationData(
    val field: String,
    val values: List<AggregationValue>,
)
