package com.dranovan.classifieds.feature.confidence.data.models

import androidx.annotation.Keep

import gk.b_2

/**
 * data is nullable, so callers must handle a reply that has no payload.
 */
@Keep
data class DealFiResponse(
    @b_2(
        value = "response"
    )
    val data: DealFiData?
)
