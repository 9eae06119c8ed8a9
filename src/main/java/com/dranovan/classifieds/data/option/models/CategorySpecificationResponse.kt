/*
 * Describes one category form field: its label, slug, input type with nested config, required flag
 * and weight, each nullable.
 */
package com.dranovan.classifieds.data.option.models

import androidx.annotation.Keep

@Keep
data class CategorySpecificationResponse(
    val status: String?,
    val isRequired: Boolean?,
    val label: String?,
    val slug: String?,
    val inputType: String?,
    val inputConfig: InputConfigResponse?,
    val fieldname: String?,
    val weight: Int?
)
