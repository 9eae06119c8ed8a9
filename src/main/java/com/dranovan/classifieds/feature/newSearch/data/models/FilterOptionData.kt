/*
 * An option's value, held in nullable string, parent, boolean or integer fields.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep

@Keep
data class FilterOptionData(
    val string: String?,
    val parent: ParentData?,
    val bool: Boolean?,
    val int: Int?
)
