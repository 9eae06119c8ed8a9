package com.dranovan.classifieds.feature.navigation.viewmodel

import account.Action
import account.MessageState
import account.PendingState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import appdata.AppData
import coroutines.CoroutineLauncher
import flow.CounterHolder
import flow.FlowUtils
import flow.ReadOnlyState
import user.UserData
import user.UserProfile

class MyAccountViewModel(
    private val userData: UserData,
    appData: AppData,
) : ViewModel() {

    /**
     * Seeded once at construction from the current profile; a missing profile gives a default
     * UserProfile here.
     */
    private val uiState = FlowUtils.stateOf(
        MessageState(
            getCurrentState().verified,
            getCurrentState().isSignedIn()
        )
    )
    val stateHolder = ReadOnlyState(uiState)

    private val counter = FlowUtils.counter(0, 7, null)
    val counterHolder = CounterHolder(counter)

    /**
     * Returns a default UserProfile when profileFlow holds null, so callers never get null.
     */
    fun getCurrentState(): UserProfile = userData.profileFlow.value ?: UserProfile()

    fun handleAction(action: Action) {
        CoroutineLauncher.launch(viewModelScope, null, null, PendingState(action, this, null), 3)
    }
}
