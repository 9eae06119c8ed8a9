/*
 * Holds the account screen's state and its one-time effects. The state comes from the admin check
 * and the stored profile's login status. handleAction starts one coroutine per action. Refresh
 * rebuilds the state, LogOutClicked clears login info and logs out, and any other action becomes
 * an effect through MyAccountEffect.of when that returns non-null.
 */
package com.dranovan.classifieds.feature.navigation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import appdata.AppData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import user.UserData
import user.UserProfile

class MyAccountViewModel(
    private val userData: UserData,
    appData: AppData,
) : ViewModel() {

    /**
     * isAdmin and getCurrentState run during construction, so userData must already hold a profile
     * or accept the default fallback.
     */
    private val uiState = MutableStateFlow(
        MyAccountState(
            isAdmin(),
            getCurrentState().isLoggedIn
        )
    )
    val state: StateFlow<MyAccountState> = uiState.asStateFlow()

    /**
     * No replay, so late collectors miss earlier effects; with no collector at all, an emitted
     * effect is dropped.
     */
    private val counter = MutableSharedFlow<MyAccountEffect>(0, 7)
    val effects: Flow<MyAccountEffect> = counter

    /**
     * When the profile flow holds null, a default UserProfile stands in, so callers never see
     * null.
     */
    fun getCurrentState(): UserProfile = userData.profile.value ?: UserProfile()

    /** The debug entry is shown to admins only, as in the older drawer. */
    private fun isAdmin(): Boolean = com.dranovan.classifieds.model.AppData.getCurrentUser().isAdmin

    fun handleAction(action: MyAccountAction) {
        viewModelScope.launch {
            // The login status is read once, before the action runs, and reused by every branch.
            val loggedIn = getCurrentState().isLoggedIn
            when (action) {
                MyAccountAction.Refresh -> uiState.value = MyAccountState(isAdmin(), loggedIn)
                MyAccountAction.LogOutClicked -> {
                    com.dranovan.classifieds.model.AppData.clearLoginInfo()
                    userData.logOut()
                    // The new state sets loggedIn to false directly instead of reading the profile
                    // again after logOut.
                    uiState.value = MyAccountState(isAdmin(), false)
                }
                else -> MyAccountEffect.of(action, loggedIn)?.let { counter.emit(it) }
            }
        }
    }
}
