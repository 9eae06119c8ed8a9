/*
 * Holds the subscription-management state for one listing, seeded from saved-state extras, and
 * moves it from Loaded to Loading, then StatusChanged, then back to Loaded as events arrive. Each
 * transition copies listingId, vertical, isActive and endTime forward unchanged; only the state
 * class, and Loading's action, differ. The repository cancel call runs only when StatusChanged
 * follows a Loading state whose action is CANCEL. The app-wide SubscriptionChangedEvent is sent
 * only when Refreshed arrives while the state is StatusChanged.
 */
package com.dranovan.classifieds.feature.mylistings.viewmodels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import events.AppEventSink
import events.SubscriptionChangedEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import mylistings.ManageSubscriptionsEvent
import mylistings.ManageSubscriptionsState
import mylistings.StatusAction
import repositories.ListingRepository
import session.UserState
import com.dranovan.classifieds.model.Vertical

class ManageSubscriptionsViewModel(
    private val repository: ListingRepository,
    private val user: UserState,
    private val appEvents: AppEventSink,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * Missing IDs become empty strings rather than null.
     */
    private val listingId = savedStateHandle.get<String>("EXTRA_LISTING_ID").orEmpty()
    private val subscriptionId = savedStateHandle.get<String>("EXTRA_SUBSCRIPTION_ID").orEmpty()
    /**
     * The saved integer is used as an index into Vertical.entries; when it is absent, the first
     * entry is used.
     */
    private val vertical = Vertical.entries[savedStateHandle.get<Int>("EXTRA_VERTICAL") ?: 0]

    private val state = run {
        val status = savedStateHandle.get<String?>("EXTRA_SUBSCRIPTION_STATUS").orEmpty()
        // A missing end time becomes 0, which makes isActive false. Widening to Long before
        // multiplying keeps large values from overflowing: 2_000_000_000 seconds times 1_000 is
        // far past the Int limit. Only the exact status "canceled" counts as cancelled.
        val endTime = savedStateHandle.get<Int?>("EXTRA_SUBSCRIPTION_END_TIME") ?: 0
        // The end time is in seconds
        val isActive = (status != "canceled") && (endTime.toLong() * 1_000) > System.currentTimeMillis()

        MutableStateFlow<ManageSubscriptionsState>(
            ManageSubscriptionsState.Loaded(
                listingId = listingId,
                vertical = vertical,
                isActive = isActive,
                endTime = endTime
            )
        )
    }
    val stateAdapter: StateFlow<ManageSubscriptionsState> = state.asStateFlow()

    fun onEvent(event: ManageSubscriptionsEvent) {
        when (event) {
            // Idle leaves the state as it is.
            ManageSubscriptionsEvent.Idle -> Unit
            is ManageSubscriptionsEvent.Cancelled -> state.update {
                ManageSubscriptionsState.Loading(
                    listingId = state.value.listingId,
                    vertical = state.value.vertical,
                    isActive = state.value.isActive,
                    endTime = state.value.endTime,
                    action = StatusAction.CANCEL,
                )
            }
            is ManageSubscriptionsEvent.Activated -> state.update {
                ManageSubscriptionsState.Loading(
                    listingId = state.value.listingId,
                    vertical = state.value.vertical,
                    isActive = state.value.isActive,
                    endTime = state.value.endTime,
                    action = StatusAction.ACTIVATE,
                )
            }
            ManageSubscriptionsEvent.StatusChanged -> {
                // The action has to be read before the update below, which replaces the Loading
                // state. If the state was not Loading, action is null and nothing is sent to the
                // repository.
                val action = (state.value as? ManageSubscriptionsState.Loading)?.action
                state.update {
                    ManageSubscriptionsState.StatusChanged(
                        listingId = state.value.listingId,
                        vertical = state.value.vertical,
                        isActive = state.value.isActive,
                        endTime = state.value.endTime,
                    )
                }
                // An ACTIVATE action makes no repository call here; only the state changes.
                if (action == StatusAction.CANCEL) viewModelScope.launch {
                    repository.cancelSubscription(subscriptionId)
                }
            }
            // Tell other screens when the subscription has been updated
            ManageSubscriptionsEvent.Refreshed -> {
                // Checked before update, because the update below replaces StatusChanged with Loaded.
                if (state.value is ManageSubscriptionsState.StatusChanged) {
                    appEvents.send(SubscriptionChangedEvent)
                }
                state.update {
                    ManageSubscriptionsState.Loaded(
                        listingId = state.value.listingId,
                        vertical = state.value.vertical,
                        isActive = state.value.isActive,
                        endTime = state.value.endTime,
                    )
                }
            }
        }
    }
}
