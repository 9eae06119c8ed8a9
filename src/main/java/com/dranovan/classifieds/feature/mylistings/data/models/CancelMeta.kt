/*
 * Available cancellation reasons and time choices returned together.
 */
package com.dranovan.classifieds.feature.mylistings.data.models

import androidx.annotation.Keep

@Keep
data class CancelMeta(
    val reasons: List<CancelReason>,
    val time: List<CancelTime>,
)
