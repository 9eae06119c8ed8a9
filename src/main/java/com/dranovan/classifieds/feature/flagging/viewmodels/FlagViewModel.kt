/*
 * Drives the report-abuse form through a sealed FlagUiState held in a private MutableStateFlow.
 * uiState republishes that state whenever the user data state also emits. onEvent handles edit
 * events by producing Editing states, maps Reset out of Invalid, Failed or Submitted, and
 * validates on Submit. A valid submit sets Submitting, logs an analytics event and launches
 * submit, which ends in Submitted or Failed. The view must assign mVertical and mFraudType before
 * calling isVerticalSupported or sending Submit, because both are lateinit.
 */
package com.dranovan.classifieds.feature.flagging.viewmodels

import analytics.Analytics
import analytics.AnalyticsTracker
import analytics.joinReasons
import analytics.listingCategory
import analytics.listingId
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import appdata.AppData
import extensions.isTransportation
import flagmodel.FlagFormState
import flagmodel.FraudTypeItem
import flagmodel.ValidationResult
import flagstate.FlagEvent
import flagstate.FlagUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import com.dranovan.classifieds.model.Listing
import models.FlagReason
import options.OptionsRepository
import repository.FlagRepository
import user.UserData
import validation.isValidEmail
import com.dranovan.classifieds.model.Vertical
import java.util.Locale

class FlagViewModel(
    private val repository: FlagRepository,
    options: OptionsRepository,
    private val analytics: Analytics,
    appData: AppData
) : ViewModel() {

    // Should be set when launched by view
    var mListing: Listing? = null
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var mVertical: Vertical
    /**
     * On Submit, every entry's title is lowercased and sent to analytics.
     */
    lateinit var mFraudType: ArrayList<FraudTypeItem>

    /**
     * Only this class writes the state. It starts as Initial with a default form; uiState is the
     * public read-only view of it.
     */
    private val stateFlow_mUiState: MutableStateFlow<FlagUiState> = MutableStateFlow(
        FlagUiState.Initial(FlagFormState())
    )

    // form state combined with the user data, exposed read-only
    val uiState: StateFlow<FlagUiState> = combine(
        stateFlow_mUiState.asStateFlow(),
        (options.userData as UserData).state
    ) { state, _ -> state }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), stateFlow_mUiState.value)

    fun onEvent(event: FlagEvent) {
        // This is read from uiState, which keeps its last shared value while nothing collects it.
        // The checked flags on these items are changed in place before the copy below.
        val fraudItems = uiState.value.formState.reasons.items
        when (event) {
            is FlagEvent.FraudSelected -> {
                // check the reason of type 0 and record it as the last change
                fraudItems.firstOrNull { it.type == 0 }?.isChecked = event.checked
                // lastChanged records which reason type changed and its new value. The other form
                // fields come from uiState, while reasons comes from the backing state.
                stateFlow_mUiState.update { state ->
                    FlagUiState.Editing(
                        uiState.value.formState.copy(
                            reasons = state.formState.reasons.copy(lastChanged = FlagReason(0, event.checked), items = fraudItems)
                        )
                    )
                }
            }

            is FlagEvent.Reason1Selected -> {
                // Same as FraudSelected, for type 1.
                fraudItems.firstOrNull { it.type == 1 }?.isChecked = event.checked
                stateFlow_mUiState.update { state ->
                    FlagUiState.Editing(
                        uiState.value.formState.copy(
                            reasons = state.formState.reasons.copy(lastChanged = FlagReason(1, event.checked), items = fraudItems)
                        )
                    )
                }
            }

            is FlagEvent.Reason2Selected -> {
                // For example, Reason2Selected(true) checks the type 2 item and sets lastChanged
                // to FlagReason(2, true).
                fraudItems.firstOrNull { it.type == 2 }?.isChecked = event.checked
                stateFlow_mUiState.update { state ->
                    FlagUiState.Editing(
                        uiState.value.formState.copy(
                            reasons = state.formState.reasons.copy(lastChanged = FlagReason(2, event.checked), items = fraudItems)
                        )
                    )
                }
            }

            is FlagEvent.Reason3Selected -> {
                fraudItems.firstOrNull { it.type == 3 }?.isChecked = event.checked
                stateFlow_mUiState.update { state ->
                    FlagUiState.Editing(
                        uiState.value.formState.copy(
                            reasons = state.formState.reasons.copy(lastChanged = FlagReason(3, event.checked), items = fraudItems)
                        )
                    )
                }
            }

            is FlagEvent.Reason4Selected -> {
                // No item with type 4 means nothing is checked, but lastChanged is still recorded.
                fraudItems.firstOrNull { it.type == 4 }?.isChecked = event.checked
                stateFlow_mUiState.update { state ->
                    FlagUiState.Editing(
                        uiState.value.formState.copy(
                            reasons = state.formState.reasons.copy(lastChanged = FlagReason(4, event.checked), items = fraudItems)
                        )
                    )
                }
            }

            is FlagEvent.EmailChanged -> {
                // copy changes only the text, so an isError flag from an earlier Submit stays set
                // until the next Submit.
                stateFlow_mUiState.update { state ->
                    FlagUiState.Editing(
                        uiState.value.formState.copy(
                            email = state.formState.email.copy(text = event.text)
                        )
                    )
                }
            }

            is FlagEvent.NameChanged -> {
                stateFlow_mUiState.update { state ->
                    FlagUiState.Editing(
                        uiState.value.formState.copy(
                            name = state.formState.name.copy(text = event.text)
                        )
                    )
                }
            }

            is FlagEvent.CommentChanged -> {
                stateFlow_mUiState.update { state ->
                    FlagUiState.Editing(
                        uiState.value.formState.copy(
                            comment = state.formState.comment.copy(text = event.text)
                        )
                    )
                }
            }

            // Reset leaves Initial, Editing and Submitting states unchanged.
            FlagEvent.Reset -> {
                stateFlow_mUiState.update {
                    when (val current = uiState.value) {
                        is FlagUiState.Invalid -> FlagUiState.Editing(current.formState)
                        is FlagUiState.Failed -> FlagUiState.Editing(current.formState)
                        // after a submission start over with an empty form
                        is FlagUiState.Submitted -> FlagUiState.Initial(FlagFormState())
                        else -> current
                    }
                }
            }

            FlagEvent.Submit -> {
                val form = uiState.value.formState

                // name and email are only required when the user is not signed in
                val validations = ArrayList<ValidationResult>()
                // Signed-in users skip the name and email checks. Name and comment each need at
                // least two characters after trimming, and at least one reason must be checked.
                // For example, a name of " A " trims to length 1 and fails.
                if ((form.isSignedIn || (!form.name.text.isBlank() && form.name.text.trim().length > 1)) &&
                    (form.isSignedIn || isValidEmail(form.email.text)) &&
                    !form.comment.text.isBlank() && form.comment.text.trim().length > 1 &&
                    form.reasons.items.any { it.isChecked }
                ) {
                    validations.add(ValidationResult.SUCCESS)
                } else {
                    validations.add(ValidationResult.ERROR_REQUIRED_MISSING)
                }

                // mark the fields in error
                val currentForm = uiState.value.formState
                // On success the form passes through unchanged. On failure each field's isError is
                // recomputed on its own, so the user sees every problem at once.
                val validatedForm = when (validations.first()) {
                    ValidationResult.SUCCESS -> currentForm
                    ValidationResult.ERROR_REQUIRED_MISSING -> {
                        // A trimmed length of 1 or less covers blank names as well as single
                        // characters.
                        val nameBlank = currentForm.name.text.trim().length <= 1
                        val signedIn = currentForm.isSignedIn
                        val name = currentForm.name.copy(isError = nameBlank && !signedIn)
                        val email = currentForm.email.copy(isError = !isValidEmail(currentForm.email.text) && !signedIn)
                        val comment = currentForm.comment.copy(isError = currentForm.comment.text.trim().length <= 1)
                        val anyChecked = currentForm.reasons.items.any { it.isChecked }
                        currentForm.copy(
                            reasons = currentForm.reasons.copy(isError = !anyChecked),
                            name = name,
                            email = email,
                            comment = comment
                        )
                    }
                }

                when (validations.first()) {
                    ValidationResult.SUCCESS -> {
                        // Submitting is set before the network call starts, so the view can show
                        // progress at once.
                        stateFlow_mUiState.update { FlagUiState.Submitting(validatedForm) }

                        val fraudItemsSelected = ArrayList<String>()
                        // Titles are lowercased with the device's default locale.
                        for (fraudItem in mFraudType) {
                            fraudItemsSelected.add(fraudItem.title.lowercase(Locale.getDefault()))
                        }
                        val reasonsLabel = joinReasons(fraudItemsSelected)
                        val categoryName = listingCategory(mListing)
                        val id = listingId(mListing)
                        (analytics as AnalyticsTracker).logEvent(
                            "report abuse submit",
                            reasonsLabel,
                            id,
                            categoryName
                        )
                        // submit runs in viewModelScope, so it is cancelled if the ViewModel is
                        // cleared.
                        viewModelScope.launch {
                            submit(validatedForm)
                        }
                    }
                    ValidationResult.ERROR_REQUIRED_MISSING -> {
                        // Invalid carries the flagged form, and Reset later turns it back into
                        // Editing.
                        stateFlow_mUiState.update { FlagUiState.Invalid(validatedForm) }
                    }
                }
            }
        }
    }

    /**
     * Sends the flag for mListing. The state ends as Submitted on success or Failed on any
     * Exception; both keep the form that was sent.
     */
    private suspend fun submit(formState: FlagFormState) {
        try {
            repository.submitFlag(mListing, formState)
            // After this, Reset replaces the form with an empty Initial one.
            stateFlow_mUiState.update { FlagUiState.Submitted(formState) }
        } catch (e: Exception) {
            // Failed keeps the entered form, so Reset returns to Editing without losing what the
            // user typed.
            stateFlow_mUiState.update { FlagUiState.Failed(formState) }
        }
    }

    /**
     * True for transportation or real-estate verticals and for Jobs, and false for any other
     * vertical.
     */
    fun isVerticalSupported(): Boolean {
        return mVertical.isTransportation || mVertical.isRealEstate() || mVertical == Vertical.Jobs
    }
}
