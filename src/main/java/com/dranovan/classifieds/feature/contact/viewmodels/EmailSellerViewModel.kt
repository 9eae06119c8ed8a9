/*
 * Holds the email-seller screen state as a flow that starts at InitialState. Hilt supplies the
 * repository, email sender and session store.
 */
package com.dranovan.classifieds.feature.contact.viewmodels

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import email.EmailSender
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import repository.KslRepository
import Ge.SessionStore
import state.ContentState
import state.InitialState

@HiltViewModel
class EmailSellerViewModel @Inject constructor(
    private val repository: KslRepository,
    private val emailSender: EmailSender,
    private val sessionStore: SessionStore,
) : ViewModel() {
    /**
     * Only this view model can change the state. Callers read it through the read-only flow below.
     */
    private val mutableState = MutableStateFlow<ContentState>(InitialState)
    val state = mutableState.asStateFlow()
}
