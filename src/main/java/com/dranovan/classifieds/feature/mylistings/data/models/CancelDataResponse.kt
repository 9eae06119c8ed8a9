/*
 * Response wrapper whose only field is the cancellation metadata.
 */
package com.dranovan.classifieds.feature.mylistings.data.models

import androidx.annotation.Keep

@Keep
data class CancelDataResponse(
    val meta: CancelMeta,
)
