/*
 * Holds the nullable interest email result from a business package request.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class BusinessPackageInterestData(
    val sendBusinessPackageInterestEmail: SendBusinessPackageInterestEmail?
)
