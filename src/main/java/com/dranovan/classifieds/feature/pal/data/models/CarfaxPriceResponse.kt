/*
 * Wraps a CarfaxPrice under the property named response, which @Keep stops shrinkers from
 * renaming.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class CarfaxPriceResponse(val response: CarfaxPrice)
