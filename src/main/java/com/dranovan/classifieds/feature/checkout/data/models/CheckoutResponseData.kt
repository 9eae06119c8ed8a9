/*
 * Checkout outcome: listing activation, payment method details and per-product upgrade results,
 * all nullable.
 */
package com.dranovan.classifieds.feature.checkout.data.models

import androidx.annotation.Keep

@Keep
data class CheckoutResponseData(
    val listingActivated: Boolean?,
    val paymentMethodDetails: PaymentMethodDetails?,
    val upgradeResults: List<ProductUpgradeResult>?
)
