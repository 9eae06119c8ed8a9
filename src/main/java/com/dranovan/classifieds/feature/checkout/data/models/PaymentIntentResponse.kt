/*
 * Holds a GraphQL reply for creating a payment intent, where data and errors may each be null.
 */
package com.dranovan.classifieds.feature.checkout.data.models

import androidx.annotation.Keep
import com.dranovan.classifieds.data.base.GraphQlError

@Keep
data class PaymentIntentResponse(
    val data: StripeCreatePaymentIntentData?,
    val errors: List<GraphQlError>?
)
