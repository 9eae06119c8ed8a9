/*
 * The non-null list of spotlight ads carried under SpotlightAdsResponse.response.
 */
package com.dranovan.classifieds.feature.ads.data.models

import androidx.annotation.Keep

@Keep
data class SpotlightResponseItems(
	val items: List<SpotlightAd>

)
