/*
 * Keeps a premium-listing form in a state flow, applies field edits, checks the fields on submit
 * and saves a valid form through the repository. handleEvent is the only entry point. A field edit
 * always produces Loaded, with that field's new value and its error cleared. Submit either flags
 * the failing fields and moves to Error, or moves to Saving and launches a coroutine that ends in
 * Submitted or Failed. Reset leads back out of Error, Failed and Submitted.
 */
package com.dranovan.classifieds.feature.pal.viewmodels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import appdata.AppData
import events.AppEventSink
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import premium.ValidationResult
import premium.PremiumFormState
import premiumstate.DescriptionChanged
import premiumstate.EmailChanged
import premiumstate.Error
import premiumstate.Failed
import premiumstate.Loaded
import premiumstate.Loading
import premiumstate.PhoneChanged
import premiumstate.PremiumEvent
import premiumstate.PremiumScreenState
import premiumstate.PriceChanged
import premiumstate.Reset
import premiumstate.Saving
import premiumstate.Submit
import premiumstate.Submitted
import premiumstate.TitleChanged
import categories.CategoryRepository
import session.UserDataSource
import user.UserData
import validation.isValidPhone
import validation.isValidPrice
import com.dranovan.classifieds.model.Vertical

/**
 * ViewModel for managing the Premium Features screen state.
 *
 * @param repository Repository used when saving the premium listing data.
 * @param userDataSource Provides the user data flow combined into the screen state.
 * @param appEvents Event sink for application-wide events.
 * @param appData Provides application-level data.
 * @param savedStateHandle Used to retrieve arguments passed to the screen.
 */
class PlacePremiumFeaturesViewModel(
    private val repository: CategoryRepository,
    userDataSource: UserDataSource,
    private val appEvents: AppEventSink,
    private val appData: AppData,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Starts as Loading with an empty form. Every state carries a form, which is why each branch
     * below can read state.form without checking the state's kind.
     */
    private val mutableState = MutableStateFlow<PremiumScreenState>(Loading(PremiumFormState()))

    /**
     * The user flow's value is thrown away, so user changes only re-emit the current state.
     * stateIn drops such re-emissions when the state is equal. WhileSubscribed keeps the upstream
     * alive for 5 seconds after the last collector leaves, and initialValue covers the time before
     * the user flow first emits.
     */
    val uiState: StateFlow<PremiumScreenState> = combine(
        mutableState.asStateFlow(),
        (userDataSource.userData as UserData).user
    ) { state, _ -> state }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = mutableState.value
    )

    /**
     * The saved-state integer is used as an index into Vertical.entries. A missing argument picks
     * the first entry.
     */
    private val vertical: Vertical = savedStateHandle.get<Int>("vertical").let { Vertical.entries[it ?: 0] }
    /**
     * May be null. It is passed to the repository unchanged.
     */
    private val listingId: String? = savedStateHandle.get<String>("listingId")

    /**
     * Each branch swaps the state through update, so a concurrent update cannot be lost. Field
     * edits produce Loaded whatever the current state is, including Saving.
     */
    fun handleEvent(event: PremiumEvent) {
        when (event) {
            is TitleChanged -> mutableState.update { state ->
                Loaded(state.form.copy(title = state.form.title.copy(value = event.value, error = false)))
            }
            is DescriptionChanged -> mutableState.update { state ->
                Loaded(state.form.copy(description = state.form.description.copy(value = event.value, error = false)))
            }
            is PriceChanged -> mutableState.update { state ->
                Loaded(state.form.copy(price = state.form.price.copy(value = event.value, error = false)))
            }
            is PhoneChanged -> mutableState.update { state ->
                Loaded(state.form.copy(phone = state.form.phone.copy(value = event.value, error = false)))
            }
            is EmailChanged -> mutableState.update { state ->
                Loaded(state.form.copy(email = state.form.email.copy(value = event.value, error = false)))
            }

            // Error and Failed return to Loaded and keep what the user typed. Submitted starts
            // over with a blank Loading form. Loading, Loaded and Saving are left as they are.
            Reset -> mutableState.update {
                when (val current = it) {
                    is Error -> Loaded(current.form)
                    is Failed -> Loaded(current.form)
                    is Submitted -> Loading(PremiumFormState())
                    else -> current
                }
            }

            Submit -> {
                // The list always ends up with exactly one result, so the first() calls below
                // cannot throw.
                val validationEvents = mutableListOf<ValidationResult>().apply {
                    val form = mutableState.value.form
                    // Title and description each need more than one character after trimming, so "
                    // a " trims to "a" (length 1) and fails. Price and phone must pass their
                    // validators, and phone must also be non-empty. Email only has to be
                    // non-blank.
                    val allFieldsValid = !form.title.value.isBlank() && form.title.value.trim().length > 1 &&
                                    !form.description.value.isBlank() && form.description.value.trim().length > 1 &&
                                    form.price.value.isValidPrice() && form.phone.value.isNotEmpty() &&
                                    form.phone.value.isValidPhone() && form.email.value.isNotBlank()
                    if (allFieldsValid) add(element = ValidationResult.SUCCESS)
                    else add(element = ValidationResult.ERROR_REQUIRED_MISSING)
                }

                val currentForm = mutableState.value.form
                // On success the form is saved as entered. On failure each field's error flag is
                // set from the same test used above.
                val updatedForm = when (validationEvents.first()) {
                    ValidationResult.SUCCESS -> currentForm
                    ValidationResult.ERROR_REQUIRED_MISSING -> {
                        // There is at least one invalid form field.
                        currentForm.copy(
                            title = currentForm.title.copy(error = currentForm.title.value.trim().length <= 1),
                            description = currentForm.description.copy(error = currentForm.description.value.trim().length <= 1),
                            price = currentForm.price.copy(error = !currentForm.price.value.isValidPrice()),
                            phone = currentForm.phone.copy(error = !currentForm.phone.value.isValidPhone() || currentForm.phone.value.isEmpty()),
                            email = currentForm.email.copy(error = currentForm.email.value.trim().isBlank())
                        )
                    }
                }

                when (validationEvents.first()) {
                    ValidationResult.SUCCESS -> {
                        // Saving is set before the launch, so the screen shows saving while the
                        // repository call runs.
                        mutableState.update { Saving(updatedForm) }
                        viewModelScope.launch {
                            // Any exception thrown by the save is turned into Failed rather than
                            // escaping the coroutine.
                            val saved = runCatching { saveListing(updatedForm) }.isSuccess
                            mutableState.update { if (saved) Submitted(updatedForm) else Failed(updatedForm) }
                        }
                    }
                    // Error keeps the per-field flags. Editing a field clears only that field's
                    // flag and returns to Loaded.
                    ValidationResult.ERROR_REQUIRED_MISSING -> mutableState.update { Error(updatedForm) }
                }
            }
        }
    }

    /**
     * Sends the vertical and listing id taken from the saved state together with the form that
     * passed validation.
     */
    private suspend fun saveListing(validFormValues: PremiumFormState) {
        repository.savePremiumFeatures(vertical, listingId, validFormValues)
    }
}
