/*
 * Runs the cancel-service-listing form as a single StateFlow of CancelServiceListingState.
 * Construction prefills business name and email from SavedStateHandle and full name from the user
 * profile, moving the state to Editing. handleEvent edits fields and toggles reasons. Submit
 * validates, then either reports Invalid with message ids or goes through Submitting to Submitted
 * or Failed after the repository call. Dismiss returns error states to Editing and restarts a
 * finished submission from a fresh Initial.
 */
package com.dranovan.classifieds.feature.mylistings.viewmodels

import user.UserData
import Ge.StringUtils2
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dranovan.classifieds.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import repositories.ListingRepository
import ti.CancelServiceListingInput
import ti.ValidationError
import vi.CancelServiceListingEvent
import vi.CancelServiceListingState

class CancelServiceListingViewModel(
    savedStateHandle: SavedStateHandle,
    userData: UserData,
    private val repository: ListingRepository
) : ViewModel() {

    /**
     * Read once at construction. A missing value is prefilled as an empty string in init.
     */
    private val businessName: String? = savedStateHandle["businessNameKey"]
    private val email: String? = savedStateHandle["emailKey"]
    /**
     * Built from the profile's value at construction time; later profile changes do not reach the
     * form.
     */
    private val fullName: String = StringUtils2.concat(
        userData.profile.value?.firstName,
        " ",
        userData.profile.value?.lastName
    )
    /**
     * Passed to submitCancelService as is, including when null.
     */
    private val listingId: String? = savedStateHandle["listingIdKey"]

    /**
     * init replaces this with Editing before the constructor returns, so Initial is seen again
     * only after dismissing a Submitted state.
     */
    private val _uiState = MutableStateFlow<CancelServiceListingState>(
        CancelServiceListingState.Initial(CancelServiceListingInput())
    )

    val uiState: StateFlow<CancelServiceListingState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            repository.getCancelServiceData()
        }
        // Prefill the contact fields from the saved state and the signed-in user
        _uiState.update {
            val input = _uiState.value.input
            CancelServiceListingState.Editing(
                input.copy(
                    businessName = input.businessName.copy(value = businessName ?: ""),
                    email = input.email.copy(value = email ?: ""),
                    fullName = input.fullName.copy(value = fullName)
                )
            )
        }
    }

    fun handleEvent(event: CancelServiceListingEvent) {
        when (event) {
            is CancelServiceListingEvent.OtherReasonChanged -> _uiState.update {
                val input = _uiState.value.input
                CancelServiceListingState.Editing(
                    input.copy(otherReason = input.otherReason.copy(value = event.value))
                )
            }
            is CancelServiceListingEvent.AddressChanged -> _uiState.update {
                val input = _uiState.value.input
                CancelServiceListingState.Editing(
                    input.copy(address = input.address.copy(value = event.value))
                )
            }
            is CancelServiceListingEvent.SelectionToggled -> {
                val selectedReasons = _uiState.value.input.reasons.value
                val option = event.option
                if (selectedReasons.contains(option)) {
                    _uiState.update {
                        val input = _uiState.value.input
                        CancelServiceListingState.Editing(
                            input.copy(reasons = input.reasons.copy(value = input.reasons.value - option))
                        )
                    }
                } else {
                    _uiState.update {
                        val input = _uiState.value.input
                        CancelServiceListingState.Editing(
                            input.copy(reasons = input.reasons.copy(value = input.reasons.value + option))
                        )
                    }
                }
            }
            CancelServiceListingEvent.Submit -> {
                // hasRequiredFields is the only rule, so errors holds zero or one entry.
                val errors = ArrayList<ValidationError>()
                if (!uiState.value.input.hasRequiredFields()) {
                    errors.add(ValidationError.ERROR_REQUIRED_MISSING)
                }

                val input = uiState.value.input
                // Clear all field errors when valid, otherwise flag every invalid field
                val validatedInput = if (errors.isEmpty()) {
                    input.copy(
                        businessName = input.businessName.copy(isError = false),
                        fullName = input.fullName.copy(isError = false),
                        email = input.email.copy(isError = false),
                        reasons = input.reasons.copy(isError = false),
                        address = input.address.copy(isError = false),
                        otherReason = input.otherReason.copy(isError = false)
                    )
                } else {
                    // Each branch rebuilds from the original input rather than from result. Every
                    // field's isError becomes the negation of its own isValid, so if only email is
                    // invalid, only email is flagged.
                    var result = input
                    for (error in errors) {
                        result = when (error) {
                            ValidationError.ERROR_REQUIRED_MISSING -> input.copy(
                                businessName = input.businessName.copy(isError = !input.businessName.isValid()),
                                fullName = input.fullName.copy(isError = !input.fullName.isValid()),
                                email = input.email.copy(isError = !input.email.isValid()),
                                reasons = input.reasons.copy(isError = !input.reasons.isValid()),
                                address = input.address.copy(isError = !input.address.isValid()),
                                otherReason = input.otherReason.copy(isError = !input.otherReason.isValid())
                            )
                        }
                    }
                    result
                }

                // One string resource per error. An empty list here means validation passed and
                // selects the submit branch.
                val messages = ArrayList<Int>()
                for (error in errors) {
                    messages.add(
                        when (error) {
                            ValidationError.ERROR_REQUIRED_MISSING -> R.string.required_missing
                        }
                    )
                }

                if (messages.isEmpty()) {
                    // Submitting is published before the launch, so it is visible while the
                    // repository call runs.
                    _uiState.update { CancelServiceListingState.Submitting(validatedInput) }
                    viewModelScope.launch {
                        val submitted = repository.submitCancelService(listingId, validatedInput)
                        _uiState.update {
                            // Both outcomes keep validatedInput, so dismissing a failure returns
                            // to Editing with the entered values.
                            if (submitted) {
                                CancelServiceListingState.Submitted(validatedInput)
                            } else {
                                CancelServiceListingState.Failed(validatedInput)
                            }
                        }
                    }
                } else {
                    // Carries the flagged input together with the message ids to show.
                    _uiState.update { CancelServiceListingState.Invalid(validatedInput, messages) }
                }
            }
            // Error states go back to editing; a finished submission starts over
            CancelServiceListingEvent.Dismiss -> _uiState.update {
                // Initial, Editing and Submitting are returned unchanged.
                when (val state = uiState.value) {
                    is CancelServiceListingState.Invalid,
                    is CancelServiceListingState.Failed -> CancelServiceListingState.Editing(state.input)
                    is CancelServiceListingState.Submitted ->
                        CancelServiceListingState.Initial(CancelServiceListingInput())
                    else -> state
                }
            }
        }
    }
}
