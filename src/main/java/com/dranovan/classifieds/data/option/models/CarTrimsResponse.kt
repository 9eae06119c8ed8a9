/*
 * Holds a nullable two-level string-keyed map whose leaves are string lists.
 */
package com.dranovan.classifieds.data.option.models

import androidx.annotation.Keep

@Keep
data class CarTrimsResponse(
    val response: Map<String, Map<String, List<String>>>?
)
