/*
 * Lists how often saved-search alerts may be sent, each with a lowercase label.
 */
package com.dranovan.classifieds.feature.savedSearchesAlerts.model

import androidx.annotation.Keep

@Keep
enum class SavedSearchesAlertFrequency(val label: String) {
    IMMEDIATELY("immediately"),
    DAILY("daily"),
    WEEKLY("weekly"),
}
