/*
 * One selectable option with its value, display labels and optional nested filter sections.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep

@Keep
data class FilterOption(
    val label: String,
    val chipLabel: String?,
    val isPopular: Boolean?,
    val option: FilterOptionData,
    val searchFilters: List<FilterData>?
)
