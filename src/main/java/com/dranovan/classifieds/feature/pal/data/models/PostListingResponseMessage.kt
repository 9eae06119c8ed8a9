package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as b_2

/**
 * The text property is nullable, so a message may carry no text.
 */
@Keep
data class PostListingResponseMessage(
    @b_2("m_0")
    val text: String?
)
