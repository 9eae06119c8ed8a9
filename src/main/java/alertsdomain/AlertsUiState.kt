package alertsdomain

import alertsmodel.AlertChannel
import alertsmodel.AlertGroup
import com.dranovan.classifieds.feature.savedSearchesAlerts.model.SavedSearchesAlertFrequency

/** What the saved-search alert screen shows: loading, or the channels' groups (readonly while a permission is awaited). */
sealed interface AlertsUiState
object LoadingState : AlertsUiState
data class LoadedState(val groups: List<AlertGroup>, val readonly: Boolean = false) : AlertsUiState

/** What the member does on the alert screen. */
sealed interface AlertsAction
data class SetNotificationsAction(val enabled: Boolean) : AlertsAction
/** Turns a channel's alerts on or off. */
data class SetGroupAlertAction(val channel: AlertChannel, val enabled: Boolean) : AlertsAction
data class ToggleAlertAction(val channel: AlertChannel, val type: SavedSearchesAlertFrequency, val enabled: Boolean) : AlertsAction
object ResetAction : AlertsAction

object AlertsHelpers {
    /** [groups] with [channel]'s group turned on or off. */
    fun withGroupEnabled(channel: AlertChannel, groups: List<AlertGroup>, enabled: Boolean): List<AlertGroup> =
        groups.map { if (it.channel == channel) it.copy(enabled = enabled) else it }
}
