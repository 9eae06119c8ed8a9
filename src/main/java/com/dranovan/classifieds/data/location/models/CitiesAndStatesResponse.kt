/*
 * Wraps an answer whose cities-and-states data may be null.
 */
package com.dranovan.classifieds.data.location.models

import androidx.annotation.Keep

@Keep
data class CitiesAndStatesResponse(
    val data: CitiesAndStates?
)
