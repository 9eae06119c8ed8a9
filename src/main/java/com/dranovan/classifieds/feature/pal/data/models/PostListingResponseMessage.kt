/*
 * Holds one nullable text string that Gson fills from the JSON key m_0.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PostListingResponseMessage(
    @SerializedName("m_0")
    val text: String?
)
