/*
 * Carries an application reply's fields, each nullable; Gson reads errorMessage from the JSON key
 * "message".
 */
package com.dranovan.classifieds.feature.apply.data.models

import androidx.annotation.Keep
import email.EmailOwner
import com.google.gson.annotations.SerializedName

@Keep
internal data class ApplicationData(
    val resultEmailOwner: EmailOwner?,
    val applicationId: String?,
    @SerializedName("message")
    val errorMessage: MessageData?
)
