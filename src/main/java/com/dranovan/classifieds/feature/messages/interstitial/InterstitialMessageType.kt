/*
 * Defines a one-constant enum that @Keep shields from code shrinking.
 */
package com.dranovan.classifieds.feature.messages.interstitial

import androidx.annotation.Keep

@Keep
enum class InterstitialMessageType {
    Caramel;

    companion object
}
