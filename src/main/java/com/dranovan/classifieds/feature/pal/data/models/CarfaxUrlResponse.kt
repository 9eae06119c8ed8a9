/*
 * Gson maps the JSON key "response" onto a non-null url string.
 */
package com.dranovan.classifieds.feature.pal.data.models

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class CarfaxUrlResponse(
    @SerializedName("response")
    val url: String
)
