/*
 * Carries an id and a redirect URL, the payload inside DealFiResponse.
 */
package com.dranovan.classifieds.feature.confidence.data.models

import androidx.annotation.Keep

@Keep
data class DealFiData(
    val id: String,
    val redirectUrl: String
)
