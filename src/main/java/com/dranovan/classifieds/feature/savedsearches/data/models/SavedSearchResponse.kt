/*
 * Top-level response in which data and errors may each be null.
 */
package com.dranovan.classifieds.feature.savedsearches.data.models

import androidx.annotation.Keep

@Keep
data class SavedSearchResponse(val data: SavedSearchData?, val errors: List<SavedSearchErrors>?)
