/*
 * Wraps a quick-apply profile, including its memberId, under the key result.
 */
package com.dranovan.classifieds.feature.apply.data.models

import androidx.annotation.Keep

@Keep
internal data class SaveQuickApplyResponse(
    val result: SavedQuickApplyInfo
)
