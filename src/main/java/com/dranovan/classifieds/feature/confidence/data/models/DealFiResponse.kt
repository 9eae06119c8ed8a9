/*
 * Maps the JSON key "response" onto data, which stays null when that key is missing.
 */
package com.dranovan.classifieds.feature.confidence.data.models

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class DealFiResponse(
    @SerializedName(
        value = "response"
    )
    val data: DealFiData?
)
