/*
 * One choice within InputConfigResponse.values: label, value and weight, all nullable.
 */
package com.dranovan.classifieds.data.option.models

import androidx.annotation.Keep

@Keep
data class InputConfigValueResponse(
    val label: String?,
    val value: String?,
    val weight: Int?,
)
