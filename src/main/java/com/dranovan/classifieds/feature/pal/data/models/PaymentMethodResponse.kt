/*
 * Pairs non-null payment method creation data with an optional list of creation errors.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class PaymentMethodResponse(
    val data: CreatePaymentMethodData,
    val errors: List<CreatePaymentMethodError>?
)
