/*
 * Pairs a nullable label with a nullable value as one option.
 */
package com.dranovan.classifieds.data.option.models

import androidx.annotation.Keep

@Keep
data class RentalHomeOption(
    val label: String?,
    val value: String?
)
