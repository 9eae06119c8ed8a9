/*
 * Holds the notification preference flags as observable state and handles two kinds of action. An
 * enable-push action starts a coroutine that writes the flag through the manager and then runs the
 * refresh path. The refresh path reads all five flags from the manager, viewed as
 * NotificationPreferences, replaces the whole state with them, and sends a UnitMarker to the app
 * event sink. Until the first refresh runs, observers see every flag as false.
 */
package com.dranovan.classifieds.feature.notifications.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import events.AppEventSink
import appevents.UnitMarker
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import notificationmanager.NotificationManager2
import notificationmanager.NotificationPreferences
import pushnotification.EnablePushAction
import pushnotification.NotificationAction
import pushnotification.PushNotificationState
import pushnotification.RefreshAction

class PushNotificationViewModel(
    private val appEvents: AppEventSink,
    private val notificationManager: NotificationManager2,
) : ViewModel() {
    /**
     * Starts with every flag false, so the UI shows everything off until a RefreshAction has been
     * handled.
     */
    private val _uiState = MutableStateFlow(
        PushNotificationState(
            isPushEnabled = false,
            isEmailEnabled = false,
            isSmsEnabled = false,
            isNotificationSoundEnabled = false,
            isVibrationEnabled = false
        )
    )

    val uiState: StateFlow<PushNotificationState> = _uiState.asStateFlow()

    private val _eventChannel = MutableSharedFlow<Any>()
    val eventFlow = _eventChannel.asSharedFlow()

    /**
     * Enable actions run asynchronously in viewModelScope, while a refresh runs synchronously on
     * the caller's thread.
     */
    fun handleAction(action: NotificationAction) {
        when (action) {
            is EnablePushAction -> viewModelScope.launch { PushToggleWork(action).execute() }
            RefreshAction -> {
                // Precondition: the injected manager must also implement NotificationPreferences,
                // or this cast throws ClassCastException.
                val preferences = notificationManager as NotificationPreferences
                val isPushEnabled = preferences.isPushEnabled
                val isEmailEnabled = preferences.isEmailEnabled
                val isSmsEnabled = preferences.isSmsEnabled
                val isSoundEnabled = preferences.isSoundEnabled
                val isVibrateEnabled = preferences.isVibrateEnabled
                // The previous state is ignored and the snapshot read above replaces it whole, so
                // each flag mirrors the manager at this moment.
                _uiState.update {
                    PushNotificationState(
                        isPushEnabled = isPushEnabled,
                        isEmailEnabled = isEmailEnabled,
                        isSmsEnabled = isSmsEnabled,
                        isNotificationSoundEnabled = isSoundEnabled,
                        isVibrationEnabled = isVibrateEnabled
                    )
                }

                // Sent on every refresh, including the one that follows each push toggle.
                appEvents.send(UnitMarker)
            }
        }
    }

    /**
     * Write-then-read: after setPushEnabled returns, the refresh rereads all flags, so uiState
     * shows what the manager holds rather than echoing the requested value.
     */
    private inner class PushToggleWork(private val action: EnablePushAction) {
        suspend fun execute() {
            notificationManager.setPushEnabled(action.enabled)
            handleAction(RefreshAction)
        }
    }
}
