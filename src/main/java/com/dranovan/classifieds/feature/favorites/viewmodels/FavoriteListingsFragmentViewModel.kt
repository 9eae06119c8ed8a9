/*
 * Keeps the result of a favourite update as a state flow that starts as FavoriteActionIdle.
 * emitFavoriteResult first checks whether the favourite's vertical supports favourites, then calls
 * the repository. It maps a NetworkFailure to FavoriteActionError and a NetworkSuccess to
 * FavoriteActionSuccess carrying the returned data. Callers observe through getUiState.
 * emitFavoriteResult is a suspend function, so it must be called from a coroutine.
 */
package com.dranovan.classifieds.feature.favorites.viewmodels

import androidx.lifecycle.ViewModel
import com.dranovan.classifieds.model.api.ListingTypeMeta
import favoritemodel.FavoriteItem
import favoritesdata.FavoritesRepository
import favoritestate.FavoriteActionError
import favoritestate.FavoriteActionIdle
import favoritestate.FavoriteActionState
import favoritestate.FavoriteActionSuccess
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import network.NetworkFailure
import network.NetworkSuccess

class FavoriteListingsFragmentViewModel(private val repository: FavoritesRepository) : ViewModel() {
    private val _uiState: MutableStateFlow<FavoriteActionState> = MutableStateFlow(
        value = FavoriteActionIdle
    )
    /**
     * Read-only view of _uiState, so only this class can emit new states.
     */
    private val uiState: StateFlow<FavoriteActionState> = this._uiState.asStateFlow()

    fun getUiState(): StateFlow<FavoriteActionState> = this.uiState

    suspend fun emitFavoriteResult(
        listingId: String,
        favorite: FavoriteItem
    ) {
        // When the listing's vertical takes no favourites, nothing is sent to the repository and
        // uiState keeps its previous value.
        if (!ListingTypeMeta.isFavoriteListingSupported(favorite.vertical)) {
            return
        }
        // The repository receives the favourite item first and the listing id second.
        when (val result = this.repository.updateFavorite(favorite, listingId)) {
            is NetworkFailure -> {
                // A failure whose error has no message is shown as "Error", so the error state
                // never holds null text.
                if (result.error.message == null) {
                    this._uiState.emit(
                        value = FavoriteActionError(
                            message = "Error"
                        )
                    )
                } else {
                    this._uiState.emit(
                        value = FavoriteActionError(
                            message = result.error.message ?: "Error"
                        )
                    )
                }
            }

            is NetworkSuccess<*> -> {
                // result.data is passed along as it is, with no cast, because the NetworkSuccess
                // match is on a star-projected type.
                this._uiState.emit(
                    value = FavoriteActionSuccess(
                        favoriteResponse = result.data
                    )
                )
            }
        }
    }
}
