/*
 * Wraps a single nullable StripeCreatePaymentIntent; @Keep stops code shrinking from removing or
 * renaming these classes.
 */
package com.dranovan.classifieds.feature.checkout.data.models

import androidx.annotation.Keep

@Keep
data class StripeCreatePaymentIntentData(val stripeCreatePaymentIntent: StripeCreatePaymentIntent?)
