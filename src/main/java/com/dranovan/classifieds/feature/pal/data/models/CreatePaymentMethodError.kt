/*
 * Carries one error message and the path segments it applies to.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class CreatePaymentMethodError(
    val message: String,
    val path: List<String>
)
