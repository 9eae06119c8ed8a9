/*
 * Holds the general detail screen state in a private MutableStateFlow seeded with
 * GeneralDetailState(null) and exposes it as a read-only StateFlow for observers.
 */
package com.dranovan.classifieds.feature.details.viewmodels

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import detail.GeneralDetailState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import repository.ListingDetailRepository
import javax.inject.Inject

@HiltViewModel
class ListingDetailGeneralViewModel @Inject constructor(
    private val repository: ListingDetailRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(GeneralDetailState(null))
    val stateFlow = _state.asStateFlow()
}
