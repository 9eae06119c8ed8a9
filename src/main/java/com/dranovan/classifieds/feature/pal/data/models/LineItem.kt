/*
 * Three nullable strings, with amount kept as text rather than a number.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class LineItem(
    val id: String?,
    val name: String?,
    val amount: String?
)
