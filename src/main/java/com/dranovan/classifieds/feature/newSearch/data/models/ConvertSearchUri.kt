/*
 * Wraps the ConvertSearchUriData held under the convertSearchUri field.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep

@Keep
data class ConvertSearchUri(
    val convertSearchUri: ConvertSearchUriData
)
