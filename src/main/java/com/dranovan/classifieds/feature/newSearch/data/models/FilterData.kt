/*
 * A filter section: its label, open flag and component list.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep

@Keep
data class FilterData(
    val label: String,
    val isOpen: Boolean,
    val components: List<ComponentData>
)
