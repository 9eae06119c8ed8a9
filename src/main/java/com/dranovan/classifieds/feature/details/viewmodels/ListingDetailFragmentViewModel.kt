/*
 * Turns detail-screen events into state changes, repository calls and analytics logs. handleEvent
 * dispatches on the DetailEvent type. Info, status and image-swipe events rebuild a
 * LoadedDetailState from the current values. User actions, listing selection and submitInfo launch
 * repository calls in viewModelScope without waiting for them. Call, message and favorite clicks
 * only log an event carrying the user id, or "Not Specified" when the profile has none.
 */
package com.dranovan.classifieds.feature.details.viewmodels

import events.AppEventSink
import analytics.CallEvent
import analytics.EventSource
import analytics.FavoriteEvent
import analytics.HeroImageSwipedEvent
import analytics.MessageEvent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import detail.CallClicked
import detail.DetailEvent
import detail.DetailState
import detail.FavoriteClicked
import detail.HeroImageSwiped
import detail.InfoUpdated
import detail.InitialDetailState
import detail.ListingSelected
import detail.LoadedDetailState
import detail.MessageClicked
import detail.StatusLoaded
import detail.UserActionRequested
import com.dranovan.classifieds.model.Listing
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import realm.CarMakesRepository
import repository.ListingDetailRepository
import session.UserSession
import user.UserData
import javax.inject.Inject

class ListingDetailFragmentViewModel @Inject constructor(
    private val userSession: UserSession,
    private val listingRepository: ListingDetailRepository,
    private val carMakesRepository: CarMakesRepository,
    private val userData: UserData,
    private val appEvents: AppEventSink
) : ViewModel() {

    /**
     * Begins as InitialDetailState. Only StatusLoaded and HeroImageSwiped build a
     * LoadedDetailState from it; InfoUpdated needs one to exist already.
     */
    private val _state = MutableStateFlow<DetailState>(InitialDetailState())
    val stateFlow = _state.asStateFlow()

    fun submitInfo(info: Listing, note: String) {
        // isSaved is read before the launch, so the repository gets the value held at call time
        // even if the state changes before the coroutine runs.
        val isSaved = _state.value.isSaved
        viewModelScope.launch {
            listingRepository.submitInfo(info, note, isSaved)
        }
    }

    fun handleEvent(event: DetailEvent)  {
        when (event) {
            is InfoUpdated -> _state.update {
                // An InfoUpdated that arrives before any LoadedDetailState exists is dropped; the
                // update returns the state unchanged.
                if (it is LoadedDetailState) {
                    LoadedDetailState(it.isFavorite, it.isSaved, event.info, it.imageIndex, it.currentImageIndex, it.content)
                } else it
            }
            is UserActionRequested -> {
                //check that user is logged in
                if (userData.profile.value?.isLoggedIn == true) {
                    //get user id
                    userData.profile.value?.userId?.let { userId ->
                        viewModelScope.launch { listingRepository.handleUserAction(userId, event) }
                    }
                }
            }
            is ListingSelected -> {
                // The launch is fire-and-forget: nothing here writes the loaded listing into the
                // state.
                viewModelScope.launch { listingRepository.loadListing(event.listingId) }
            }

            is StatusLoaded -> _state.update {
                // This always yields a LoadedDetailState and copies info and image fields from the
                // current state. It is the usual way out of InitialDetailState.
                LoadedDetailState(event.isFavorite, event.isSaved, _state.value.info, _state.value.imageIndex, _state.value.currentImageIndex, _state.value.content)
            }

            is HeroImageSwiped -> {
                // A swipe is logged only when the position changes. For example, with
                // currentImageIndex 2, an event at position 2 logs nothing but still rewrites the
                // state below.
                if (event.position != _state.value.currentImageIndex) {
                    //log hero image swipe
                    appEvents.log(
                        HeroImageSwipedEvent(
                        userData.profile.value?.userId ?: "Not Specified",
                        event.imageUrl,
                        event.listingId,
                        EventSource.HERO_IMAGE))
                }

                _state.update {
                    // Both imageIndex and currentImageIndex take the new position. The result is a
                    // LoadedDetailState even if no StatusLoaded has arrived yet.
                    LoadedDetailState(_state.value.isFavorite, _state.value.isSaved, _state.value.info, event.position, event.position, _state.value.content)
                }
            }

            is CallClicked -> {
                //log call event
                appEvents.log(
                    CallEvent(
                    event.type,
                    userData.profile.value?.userId ?: "Not Specified",
                    event.listingId,
                    event.imageUrl,
                    EventSource.HERO_IMAGE))
            }
            is MessageClicked -> {
                //log message event
                appEvents.log(
                    MessageEvent(
                    event.type,
                    userData.profile.value?.userId ?: "Not Specified",
                    event.listingId,
                    event.imageUrl,
                    EventSource.HERO_IMAGE))
            }
            is FavoriteClicked -> {
                //log favorite event
                appEvents.log(
                    FavoriteEvent(
                    event.type,
                    userData.profile.value?.userId ?: "Not Specified",
                    event.listingId,
                    event.imageUrl,
                    EventSource.HERO_IMAGE))
            }
        }
    }

}
