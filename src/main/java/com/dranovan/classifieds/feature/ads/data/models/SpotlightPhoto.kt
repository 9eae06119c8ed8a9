/*
 * A photo of a spotlight ad, known only by its id.
 */
package com.dranovan.classifieds.feature.ads.data.models

import androidx.annotation.Keep

@Keep
data class SpotlightPhoto(
    val id: String
)
