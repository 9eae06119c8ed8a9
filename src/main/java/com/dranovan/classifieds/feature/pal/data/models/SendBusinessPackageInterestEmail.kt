/*
 * Holds one nullable queued flag, so callers must treat null apart from false.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class SendBusinessPackageInterestEmail(
    val queued: Boolean?
)
