/*
 * Holds one message text, which Gson reads from the JSON key "m_0".
 */
package com.dranovan.classifieds.feature.apply.data.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class MessageData(
    @SerializedName("m_0")
    val message: String
)
