/*
 * A named value linked to its parent, where a null parent ends the chain.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep

@Keep
data class ParentData(
    val name: String,
    val value: String,
    val parent: ParentData?
)
