package alertsmodel

import com.dranovan.classifieds.feature.savedSearchesAlerts.model.SavedSearchesAlertFrequency

/** How a saved search's alerts reach the member. */
enum class AlertChannel { PUSH, EMAIL }

/** One alert frequency of a channel, on or off. */
data class AlertItem(val type: SavedSearchesAlertFrequency, val enabled: Boolean)

/** A channel's alerts: on or off, and their frequencies. */
data class AlertGroup(val channel: AlertChannel, val enabled: Boolean, val items: List<AlertItem>) {
    companion object {
        /** Every frequency, none chosen. */
        val defaultItems: List<AlertItem> = SavedSearchesAlertFrequency.entries.map { AlertItem(it, false) }
    }
}
