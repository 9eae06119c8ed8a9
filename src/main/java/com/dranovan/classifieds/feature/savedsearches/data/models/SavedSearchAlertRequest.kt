/*
 * Pairs an integer saved-search id with a vertical name for alert requests.
 */
package com.dranovan.classifieds.feature.savedsearches.data.models

import androidx.annotation.Keep

@Keep
data class SavedSearchAlertRequest(val id: Int, val  vertical: String)
