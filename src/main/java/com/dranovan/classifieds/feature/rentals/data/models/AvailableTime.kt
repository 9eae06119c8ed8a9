/*
 * Labelled timestamp, Serializable so it can be passed in Bundles or Intents.
 */
package com.dranovan.classifieds.feature.rentals.data.models

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class AvailableTime(
    val label: String,
    val timestamp: Long
) : Serializable
