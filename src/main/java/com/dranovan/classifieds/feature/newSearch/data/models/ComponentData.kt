/*
 * Describes one search filter control: name, label, type and display options, plus min and max
 * bounds; every nullable field may be null.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep

@Keep
data class ComponentData(
    val name: String,
    val label: String,
    val helperText: String?,
    val type: String,
    val filterType: String?,
    val options: List<FilterOption>?,
    val isMultiSelect: Boolean?,
    val includeChildOptionsWhileFiltering: String?,
    val numberFormat: String?,
    val min: Int?,
    val max: Int?
)
