/*
 * Top-level checkout reply: the wrapped checkout data plus any GraphQL errors, both nullable.
 */
package com.dranovan.classifieds.feature.checkout.data.models

import androidx.annotation.Keep
import com.dranovan.classifieds.data.base.GraphQlError

@Keep
data class CheckoutResponse(
    val data: CheckoutResponseDataContainer?,
    val errors: List<GraphQlError>?
)
