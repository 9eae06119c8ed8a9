/*
 * Keeps the car detail screen state in a private MutableStateFlow seeded with CarDetailState(null)
 * and exposes it as a read-only StateFlow, so observers can collect it but only this view model
 * can replace it.
 */
package com.dranovan.classifieds.feature.details.viewmodels

import androidx.lifecycle.ViewModel
import appdata.AppData
import dagger.hilt.android.lifecycle.HiltViewModel
import detail.CarDetailState
import di.DetailsDependency
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import repository.ListingDetailRepository
import session.UserSession
import javax.inject.Inject

@HiltViewModel
class ListingDetailCarViewModel @Inject constructor(
    dependency: DetailsDependency,
    private val userSession: UserSession,
    private val carRepository: ListingDetailRepository,
    private val appData: AppData,
) : ViewModel() {
    private val _state = MutableStateFlow(CarDetailState(null))
    val stateFlow = _state.asStateFlow()
}
