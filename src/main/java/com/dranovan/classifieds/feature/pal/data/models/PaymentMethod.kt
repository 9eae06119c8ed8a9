/*
 * Wraps a single non-null payment method identifier string in a named object.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class PaymentMethod(
    val paymentMethodId: String
)
