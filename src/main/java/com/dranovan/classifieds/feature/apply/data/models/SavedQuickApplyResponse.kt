/*
 * Wraps an optional SavedQuickApply under result, which may be null.
 */
package com.dranovan.classifieds.feature.apply.data.models

import androidx.annotation.Keep

@Keep
internal data class SavedQuickApplyResponse(
    val result: SavedQuickApply?
)
