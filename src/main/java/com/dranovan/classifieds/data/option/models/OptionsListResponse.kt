/*
 * Wraps a nullable map from string keys to OptionListData values.
 */
package com.dranovan.classifieds.data.option.models

import androidx.annotation.Keep

@Keep
data class OptionsListResponse(
    val response: Map<String, OptionListData>?
)
