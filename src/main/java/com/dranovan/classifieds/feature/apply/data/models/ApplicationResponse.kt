/*
 * Wraps an application reply, with Gson reading data from the JSON key "response".
 */
package com.dranovan.classifieds.feature.apply.data.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class ApplicationResponse(
    @SerializedName("response")
    val data: ApplicationData?
)
