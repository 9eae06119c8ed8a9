/*
 * Wraps a nullable list of make-and-models entries under the response field.
 */
package com.dranovan.classifieds.data.option.models

import androidx.annotation.Keep

@Keep
data class CarModelsResponse(
    val response: List<CarModelsData>?
)
