/*
 * Wraps the checkout result under a checkout field for CheckoutResponse.data.
 */
package com.dranovan.classifieds.feature.checkout.data.models

import androidx.annotation.Keep

@Keep
data class CheckoutResponseDataContainer(
    val checkout: CheckoutResponseData?
)
