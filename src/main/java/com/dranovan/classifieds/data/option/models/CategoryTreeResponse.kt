/*
 * Wraps one nullable data payload; @Keep keeps shrinking tools from renaming or removing the
 * class.
 */
package com.dranovan.classifieds.data.option.models

import androidx.annotation.Keep

@Keep
data class CategoryTreeResponse(
    val data: CategoryTreeData?,
)
