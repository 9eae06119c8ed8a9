/*
 * Holds a card's brand and last4 strings, either of which may be null.
 */
package com.dranovan.classifieds.feature.checkout.data.models

import androidx.annotation.Keep

@Keep
data class PaymentMethodCard(
    val brand: String?,
    val last4: String?
)
