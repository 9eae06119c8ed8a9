/*
 * Holds alert settings as a StateFlow that starts at LoadingState and changes only through
 * dispatch and setGroupAlert. A request to enable PUSH while notifications are off marks the state
 * readonly and is remembered, then replayed once SetNotificationsAction turns notifications on.
 * Group and toggle actions change nothing until the state is LoadedState, and ResetAction clears
 * readonly.
 */
package com.dranovan.classifieds.feature.savedSearchesAlerts.domain

import alertsdomain.AlertsAction
import alertsdomain.AlertsHelpers
import alertsdomain.AlertsUiState
import alertsdomain.LoadedState
import alertsdomain.LoadingState
import alertsdomain.SetGroupAlertAction
import alertsdomain.ResetAction
import alertsdomain.SetNotificationsAction
import alertsdomain.ToggleAlertAction
import alertsmodel.AlertChannel
import alertsmodel.AlertGroup
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class SavedSearchesAlertsViewModel : ViewModel() {

    private val _uiState = MutableStateFlow<AlertsUiState>(LoadingState)
    val uiState: StateFlow<AlertsUiState> = _uiState

    /**
     * This holds the last value from SetNotificationsAction and starts false, so any PUSH enable
     * made before such an action is deferred.
     */
    private var notificationsEnabled = false
    /**
     * Set when a PUSH enable was deferred, and cleared once notifications turn on and that enable
     * is replayed.
     */
    private var pendingPushEnable = false

    fun dispatch(action: AlertsAction) {
        action.toString()
        when (action) {
            is SetNotificationsAction -> {
                notificationsEnabled = action.enabled
                _uiState.update { state ->
                    if (state is LoadedState) {
                        // Turning notifications off switches off PUSH groups. Turning them on
                        // leaves those groups as they were, since enabled && true keeps the old
                        // value.
                        val updated = state.groups.map { group ->
                            if (group.channel == AlertChannel.PUSH) group.copy(enabled = group.enabled && notificationsEnabled) else group
                        }
                        val next = state.copy(groups = updated)
                        if (pendingPushEnable && notificationsEnabled) {
                            // The flag is cleared before the replay because update may rerun this
                            // lambda if setGroupAlert changes the state in the meantime. Clearing
                            // it first keeps the replay to once.
                            pendingPushEnable = false
                            setGroupAlert(SetGroupAlertAction(AlertChannel.PUSH, true))
                        }
                        next
                    } else state
                }
            }
            is SetGroupAlertAction -> setGroupAlert(action)
            is ToggleAlertAction -> {
                val state = _uiState.value as? LoadedState
                if (state != null) {
                    val updated = state.groups.map { group ->
                        if (group.channel != action.channel) return@map group
                        // The matching group's items are rebuilt from AlertGroup.defaultItems,
                        // with only the toggled type changed.
                        val newItems = AlertGroup.defaultItems.map { item ->
                            if (item.type == action.type) item.copy(enabled = action.enabled) else item
                        }
                        group.copy(items = newItems)
                    }
                    val next = state.copy(groups = updated)
                    _uiState.update { next }
                }
            }
            ResetAction -> {
                _uiState.update { state ->
                    if (state !is LoadedState) return@update state
                    state.copy(readonly = false)
                }
            }
        }
    }

    fun setGroupAlert(action: SetGroupAlertAction) {
        // Enabling push alerts without notification permission is deferred until it is granted
        if (action.channel == AlertChannel.PUSH && action.enabled && !notificationsEnabled) {
            // Only ResetAction clears readonly. A later successful enable of this group leaves it
            // set.
            _uiState.update { state -> if (state is LoadedState) state.copy(readonly = true) else state }
            pendingPushEnable = true
            return
        }
        val state = _uiState.value as? LoadedState
        if (state != null) {
            val next = state.copy(groups = AlertsHelpers.withGroupEnabled(action.channel, state.groups, action.enabled))
            _uiState.update { next }
        }
    }
}
