/*
 * Wraps the list of alert entries, which is null when absent.
 */
package com.dranovan.classifieds.feature.savedsearches.data.models

import androidx.annotation.Keep

@Keep
data class SavedSearchAlertResponse(
  val data: List<SavedSearchAlertData>?,
)
