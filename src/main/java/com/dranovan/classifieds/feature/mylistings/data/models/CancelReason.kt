/*
 * One selectable cancellation reason: a numeric id and display name.
 */
package com.dranovan.classifieds.feature.mylistings.data.models

import androidx.annotation.Keep

@Keep
data class CancelReason(
    val id: Int,
    val name: String,
)
