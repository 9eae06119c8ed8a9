/*
 * Outermost wrapper; the ad list sits under response.items.
 */
package com.dranovan.classifieds.feature.ads.data.models

import androidx.annotation.Keep

@Keep
data class SpotlightAdsResponse(
	val response: SpotlightResponseItems
)
