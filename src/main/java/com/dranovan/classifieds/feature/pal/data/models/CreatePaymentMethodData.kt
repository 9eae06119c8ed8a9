/*
 * Holds the non-null payment method returned under createPaymentMethod.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class CreatePaymentMethodData(
    val createPaymentMethod: PaymentMethod
)
