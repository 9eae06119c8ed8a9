/*
 * Pairs a make with its list of model names; both may be null.
 */
package com.dranovan.classifieds.data.option.models

import androidx.annotation.Keep

@Keep
data class CarModelsData(
    val make: String?,

    val models: List<String>?
)
