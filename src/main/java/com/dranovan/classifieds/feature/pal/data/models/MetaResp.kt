/*
 * Two nullable Booleans, so an absent flag stays null rather than false.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class MetaResp(
    val showTestCheckbox: Boolean?,
    val enabledTestCheckBox: Boolean?,
)
