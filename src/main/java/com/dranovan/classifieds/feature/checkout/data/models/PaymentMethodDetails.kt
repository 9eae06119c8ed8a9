/*
 * Pairs a payment method's type string with optional card details, both nullable.
 */
package com.dranovan.classifieds.feature.checkout.data.models

import androidx.annotation.Keep

@Keep
data class PaymentMethodDetails(
    val card: PaymentMethodCard?,
    val type: String?
)
