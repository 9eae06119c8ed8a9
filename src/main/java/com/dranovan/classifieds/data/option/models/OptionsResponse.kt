/*
 * Wraps a nullable map from string keys to OptionData values.
 */
package com.dranovan.classifieds.data.option.models

import androidx.annotation.Keep

@Keep
data class OptionsResponse(
    val response: Map<String, OptionData>?
)
