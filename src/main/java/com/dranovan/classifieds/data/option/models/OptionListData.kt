/*
 * Like OptionData, but options is typed Any?, so callers must check its shape before use.
 */
package com.dranovan.classifieds.data.option.models

import androidx.annotation.Keep

@Keep
data class OptionListData(
    val displayName: String?,
    val options: Any?,
)
