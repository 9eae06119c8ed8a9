/*
 * One alert entry, with counts read as Double and every field nullable.
 */
package com.dranovan.classifieds.feature.savedsearches.data.models

import androidx.annotation.Keep

@Keep
data class SavedSearchAlertData(
  val unviewed: Double?,
  val total: Double?,
  val savedSearchId: Double?,
  val vertical: String?,
)
