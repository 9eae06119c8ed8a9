package com.dranovan.classifieds.feature.coupons.viewmodels

import androidx.lifecycle.ViewModel
import couponstate.InitialState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import options.OptionsRepository
import javax.inject.Inject

class CouponsViewModel @Inject constructor(
    private val repository: OptionsRepository,
) : ViewModel() {

    /**
     * State starts at InitialState; only this class can write it, and observers get a read-only
     * view.
     */
    private val _uiState = MutableStateFlow<InitialState>(InitialState)
    val uiState: StateFlow<InitialState> = _uiState.asStateFlow()
}
