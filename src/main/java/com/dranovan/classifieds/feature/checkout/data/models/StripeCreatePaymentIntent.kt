/*
 * Holds a Stripe publishable key and a token as one pair; either value may be null.
 */
package com.dranovan.classifieds.feature.checkout.data.models

import androidx.annotation.Keep

@Keep
data class StripeCreatePaymentIntent(val publishableKey: String?, val token: String?)
