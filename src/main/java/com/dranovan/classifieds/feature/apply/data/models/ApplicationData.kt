package com.dranovan.classifieds.feature.apply.data.models

import androidx.annotation.Keep
import email.EmailOwner
import com.google.gson.annotations.SerializedName as b_2

/**
 * All fields are nullable, so a response may hold an id, an error, both or neither.
 */
@Keep
internal data class ApplicationData(
    val resultEmailOwner: EmailOwner?,
    val applicationId: String?,
    @b_2("message")
    val errorMessage: MessageData?
)
