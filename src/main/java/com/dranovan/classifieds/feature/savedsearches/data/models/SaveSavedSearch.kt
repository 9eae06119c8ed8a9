/*
 * Gson maps the JSON "__typename" key onto typename, alongside the saved search's id.
 */
package com.dranovan.classifieds.feature.savedsearches.data.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SaveSavedSearch(
  val id: Long,
  @SerializedName("__typename") val typename: String,
)
