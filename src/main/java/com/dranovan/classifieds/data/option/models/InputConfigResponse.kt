/*
 * Input settings with a searchable flag, sort text, weight and nullable value choices.
 */
package com.dranovan.classifieds.data.option.models

import androidx.annotation.Keep

@Keep
data class InputConfigResponse(
    val isSearchable: Boolean?,
    val sort: String?,
    val values: List<InputConfigValueResponse>?,
    val weight: Int?,
)
