/*
 * Loads analytics for one vertical and, when a listing ID was passed in, that listing's analytics
 * too, keeping both in a single AnalyticsState. Init starts both loads at once. Each writes a
 * different field with copy, so they can finish in either order. Taps on a listing become one-shot
 * OpenListing events on a shared flow rather than state changes.
 */
package com.dranovan.classifieds.feature.mylistings.viewmodels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import mylistings.AnalyticsAction
import mylistings.AnalyticsEvent
import mylistings.AnalyticsLoad
import mylistings.AnalyticsLoadListing
import mylistings.AnalyticsRefresh
import mylistings.AnalyticsState
import repositories.ListingRepository
import session.UserState
import com.dranovan.classifieds.model.Vertical

class MyAnalyticsViewModel(
    private val repository: ListingRepository,
    private val user: UserState,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    private var loading = false
    private val listingId = savedStateHandle.get<String>("EXTRA_LISTING_ID")
    /**
     * The saved integer is used as an index into Vertical.entries, with the first entry used when
     * it is absent.
     */
    private val vertical = Vertical.entries[savedStateHandle.get<Int>("EXTRA_VERTICAL") ?: 0]
    /**
     * The screen starts with isLoading true and no analytics or listing data.
     */
    private val state = MutableStateFlow(AnalyticsState(null, true, vertical, listingId, null))
    val stateAdapter: StateFlow<AnalyticsState> = state.asStateFlow()
    /**
     * With no replay, an event emitted while nothing is collecting is not kept for later
     * collectors.
     */
    private val events = MutableSharedFlow<AnalyticsEvent>()
    val eventsAdapter: SharedFlow<AnalyticsEvent> = events.asSharedFlow()

    init {
        // Specific listing analytics
        if (listingId != null) {
            viewModelScope.launch {
                val listing = repository.loadListingAnalytics(listingId)
                state.update { it.copy(listing = listing) }
            }
        }

        refresh()
    }

    fun onAction(action: AnalyticsAction) {
        when (action) {
            is AnalyticsLoad -> viewModelScope.launch {
                events.emit(AnalyticsEvent.OpenListing(action.listingId))
            }
            is AnalyticsLoadListing -> viewModelScope.launch {
                val listing = repository.loadListingAnalytics(action.listingId)
                // Loading a listing leaves isLoading untouched; only refresh changes it.
                state.update { it.copy(listing = listing) }
            }
            AnalyticsRefresh -> refresh()
        }
    }

    private fun refresh() {
        viewModelScope.launch {
            loading = true
            val analytics = repository.loadAnalytics(vertical)
            // Only this path sets isLoading, and it sets it to false; a later AnalyticsRefresh
            // does not set it back to true.
            state.update { it.copy(analytics = analytics, isLoading = false) }
            loading = false
        }
    }
}
