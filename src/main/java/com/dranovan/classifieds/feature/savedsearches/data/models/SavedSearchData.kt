/*
 * Holds the saveSavedSearch object found under a response's data field.
 */
package com.dranovan.classifieds.feature.savedsearches.data.models

import androidx.annotation.Keep

@Keep
data class SavedSearchData(
  val saveSavedSearch: SaveSavedSearch,
)
