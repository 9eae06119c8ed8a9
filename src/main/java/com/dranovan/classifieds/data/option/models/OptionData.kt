/*
 * A display name paired with a string-to-string map of options, both nullable.
 */
package com.dranovan.classifieds.data.option.models

import androidx.annotation.Keep

@Keep
data class OptionData(
    val displayName: String?,
    val options: Map<String, String>?,
)
