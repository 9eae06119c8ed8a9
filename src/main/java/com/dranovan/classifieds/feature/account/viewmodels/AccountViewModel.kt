/*
 * Keeps an account create or edit form as one mutable screen state, where the state's variant is
 * the screen's phase and its form data holds the fields. Each user event replaces that state with
 * a new variant that carries an updated copy of the form data. The public state merges it with the
 * session profile and the selected state option. Submitting validates in a fixed order: on success
 * the state becomes SavingState and a save block is launched, otherwise it becomes ErrorState with
 * the failing fields flagged. Leaving with unsaved changes goes through PendingState until the
 * exit dialog answers, and the profile image is uploaded in three steps: get a target, send the
 * file, then poll for its status.
 */
package com.dranovan.classifieds.feature.account.viewmodels

import account.AccountFormData
import account.OperationType
import account.SaveStatus
import account.ValidationResult
import accountui.AccountEvent
import accountui.ActionRequestBlock
import accountui.ActionRequested
import accountui.BackPressed
import accountui.CityChanged
import accountui.ClosedState
import accountui.CombineStateBlock
import accountui.ConfirmPasswordChanged
import accountui.ContentState
import accountui.DisplayNameChanged
import accountui.EmailChanged
import accountui.ErrorState
import accountui.ExitChoice
import accountui.ExitDialogResult
import accountui.FirstNameChanged
import accountui.InitialState
import accountui.LastNameChanged
import accountui.MessageState
import accountui.PasswordChanged
import accountui.PendingState
import accountui.PhoneNumberChanged
import accountui.PrivacyAcceptedChanged
import accountui.ProfileImageSelected
import accountui.RefreshProfileBlock
import accountui.SaveAccountBlock
import accountui.SavingState
import accountui.ScreenState
import accountui.StateSelected
import accountui.StreetAddressChanged
import accountui.Submit
import accountui.TermsAcceptedChanged
import accountui.UploadStatusCheckBlock
import accountui.UsernameChanged
import accountui.VerificationFailed
import accountui.VerificationPending
import accountui.ZipChanged
import accountui.ZipLookupBlock
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import appdata.AppData
import events.AppEventSink
import auth.AuthUtil
import category.CategoryRepository
import checkout.CheckoutRepository
import events.AccountEditedEvent
import java.io.File
import java.net.URLConnection
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import multipart.ImageUploadRequest
import preferences.UserPreferencesRepository
import io.AppVersion
import com.dranovan.classifieds.helper.ApiError
import result.ApiFailure
import result.ApiResult
import result.ApiSuccess
import retry.retryWithBackoff
import selection.SelectionOption
import selectionstate.observeSelection
import session.SessionHolder
import store.SelectionStore
import upload.RequestUploadTargetBlock
import upload.UploadImageBlock
import validation.isValidZip
import com.dranovan.classifieds.model.Vertical

/**
 * The selection store, the session holder and the saved state handle are only read while the
 * properties are built, so they are not kept as properties.
 */
class AccountViewModel(
    val userPrefsRepositoryInterface: UserPreferencesRepository,
    selectionStore: SelectionStore,
    val appVersion: AppVersion,
    val authUtil: AuthUtil,
    val eventDispatcherBinding: AppEventSink,
    val categoryRepositoryInterface: CategoryRepository,
    sessionHolder: SessionHolder,
    val checkoutRepository: CheckoutRepository,
    val appData: AppData,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Read once from the saved state key "operation" and CREATE when absent. It seeds the form
     * data, limits the password checks to CREATE and limits AccountEditedEvent to EDIT.
     */
    val operationType: OperationType =
        savedStateHandle.get<OperationType>("operation") ?: OperationType.CREATE

    /**
     * Every handler reads formData from here and writes a whole new ScreenState back. Changing
     * only the variant, such as ContentState to ClosedState, changes the phase and keeps the
     * fields.
     */
    val _state: MutableStateFlow<ScreenState> =
        MutableStateFlow(InitialState(AccountFormData(operationType = operationType)))

    /**
     * combine emits only after all three sources have emitted. Until then subscribers see the
     * state this flow held at construction, which is InitialState. WhileSubscribed(5_000) keeps
     * the sources collected for five seconds after the last subscriber leaves, so a short gap
     * between subscribers does not restart them.
     */
    val state: StateFlow<ScreenState> = combine(
        _state.asStateFlow(),
        sessionHolder.userData.profile,
        observeSelection(selectionStore, Vertical.General, "state"),
        CombineStateBlock(this)
    ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), _state.value)

    // Fills in city, state and the zip's locations, falling back to the current values.
    fun updateLocation(city: String?, selectedState: SelectionOption?, zipLocations: List<String>?) {
        // Only ContentState, ErrorState, SavingState and MessageState are updated, and each branch
        // copies its own variant, so the phase stays as it was. Any other variant, such as
        // PendingState or ClosedState, ignores the call. For example, city null with a new state
        // option keeps the current city and sets the state.
        when (val current = _state.value) {
            is ContentState -> _state.update {
                current.copy(
                    formData = it.formData.copy(
                        city = it.formData.city.copy(value = city ?: current.formData.city.value),
                        state = it.formData.state.copy(selected = selectedState ?: current.formData.state.selected),
                        zipLocations = zipLocations ?: current.formData.zipLocations
                    )
                )
            }
            is ErrorState -> _state.update {
                current.copy(
                    formData = it.formData.copy(
                        city = it.formData.city.copy(value = city ?: current.formData.city.value),
                        state = it.formData.state.copy(selected = selectedState ?: current.formData.state.selected),
                        zipLocations = zipLocations ?: current.formData.zipLocations
                    )
                )
            }
            is SavingState -> _state.update {
                current.copy(
                    formData = it.formData.copy(
                        city = it.formData.city.copy(value = city ?: current.formData.city.value),
                        state = it.formData.state.copy(selected = selectedState ?: current.formData.state.selected),
                        zipLocations = zipLocations ?: current.formData.zipLocations
                    )
                )
            }
            is MessageState -> _state.update {
                current.copy(
                    formData = it.formData.copy(
                        city = it.formData.city.copy(value = city ?: current.formData.city.value),
                        state = it.formData.state.copy(selected = selectedState ?: current.formData.state.selected),
                        zipLocations = zipLocations ?: current.formData.zipLocations
                    )
                )
            }
            else -> {}
        }
    }

    /**
     * Succeeds only when all three steps succeed. The first failing step returns at once, with its
     * error message turned into text in a new ApiError.
     */
    suspend fun uploadProfileImage(): ApiResult<Unit> {
        // takeIf makes an image that was never reselected count as missing. So does a null or
        // empty path, and all three cases return a failure before any network call.
        val path = _state.value.formData.takeIf { it.profileImageChanged }?.profileImage?.value
        if (path.isNullOrEmpty()) {
            return ApiFailure(ApiError("No profile image to upload", Exception()))
        }
        // Guessed from the file name's extension, so "photo.png" gives "image/png". A name with an
        // unknown extension or none gives null, and then image/jpeg is sent.
        val contentType = URLConnection.guessContentTypeFromName(path) ?: "image/jpeg"
        val targetServices = userPrefsRepositoryInterface.services
        // The target request runs on the dispatcher supplied by the services object, so this
        // suspend function can be called from the main thread.
        val target = when (val targetResult = withContext(
            targetServices.dispatcher,
            RequestUploadTargetBlock(targetServices, contentType)
        )) {
            is ApiFailure -> return ApiFailure(ApiError(targetResult.error.message.toString(), Exception()))
            is ApiSuccess -> targetResult.data
        }
        // Turns the target's name and value fields into a map that goes with the upload. With
        // duplicate names, associate keeps the last value.
        val fields = target.fields.associate { it.name to it.value }
        val request = ImageUploadRequest()
        // The path stored by ProfileImageSelected is treated as a local file path.
        request.setFile(File(path))
        val uploadServices = userPrefsRepositoryInterface.services
        when (val uploadResult = withContext(
            uploadServices.dispatcher,
            UploadImageBlock(uploadServices, request, target.url, fields)
        )) {
            is ApiFailure -> return ApiFailure(ApiError(uploadResult.error.message.toString(), Exception()))
            is ApiSuccess -> {}
        }
        // A finished upload is not enough: the call also waits for the status check to report
        // success before returning ApiSuccess.
        when (val statusResult = awaitProfileImageUploadStatus()) {
            is ApiFailure -> return ApiFailure(ApiError(statusResult.error.message.toString(), Exception()))
            is ApiSuccess -> {}
        }
        return ApiSuccess(Unit)
    }

    /**
     * Does nothing when the user is not logged in. The refresh runs in viewModelScope, so it is
     * cancelled when the view model is cleared.
     */
    fun refreshProfile() {
        if (!appData.loginStatus) {
            return
        }
        viewModelScope.launch(block = RefreshProfileBlock(this))
    }

    /**
     * Any field edit replaces the state with ContentState, whatever the phase was. So typing after
     * a failed submit leaves ErrorState, and typing while the exit dialog is open drops
     * PendingState and its callback.
     */
    fun onEvent(event: AccountEvent) {
        // Captured before the event is handled, so the check at the end can tell whether this
        // event flipped the unsaved-changes flag.
        val hadUnsavedChanges = _state.value.formData.hasUnsavedChanges
        when (event) {
            is CityChanged -> _state.update {
                ContentState(
                    _state.value.formData.copy(
                        city = it.formData.city.copy(value = event.value),
                        hasUnsavedChanges = true
                    )
                )
            }
            is EmailChanged -> _state.update {
                ContentState(
                    _state.value.formData.copy(
                        email = it.formData.email.copy(value = event.value),
                        hasUnsavedChanges = true
                    )
                )
            }
            is UsernameChanged -> _state.update {
                ContentState(
                    _state.value.formData.copy(
                        username = it.formData.username.copy(value = event.value),
                        hasUnsavedChanges = true
                    )
                )
            }
            is FirstNameChanged -> _state.update {
                ContentState(
                    _state.value.formData.copy(
                        firstName = it.formData.firstName.copy(value = event.value),
                        hasUnsavedChanges = true
                    )
                )
            }
            is LastNameChanged -> _state.update {
                ContentState(
                    _state.value.formData.copy(
                        lastName = it.formData.lastName.copy(value = event.value),
                        hasUnsavedChanges = true
                    )
                )
            }
            is PasswordChanged -> _state.update {
                ContentState(
                    _state.value.formData.copy(
                        password = it.formData.password.copy(value = event.value),
                        hasUnsavedChanges = true
                    )
                )
            }
            is ConfirmPasswordChanged -> _state.update {
                ContentState(
                    _state.value.formData.copy(
                        confirmPassword = it.formData.confirmPassword.copy(value = event.value),
                        hasUnsavedChanges = true
                    )
                )
            }
            is DisplayNameChanged -> _state.update {
                ContentState(
                    _state.value.formData.copy(
                        displayName = it.formData.displayName.copy(value = event.value),
                        hasUnsavedChanges = true
                    )
                )
            }
            is StateSelected -> _state.update {
                ContentState(
                    _state.value.formData.copy(
                        state = it.formData.state.copy(selected = event.value),
                        hasUnsavedChanges = true
                    )
                )
            }
            is StreetAddressChanged -> _state.update {
                ContentState(
                    _state.value.formData.copy(
                        streetAddress = it.formData.streetAddress.copy(value = event.value),
                        hasUnsavedChanges = true
                    )
                )
            }
            is PhoneNumberChanged -> _state.update {
                ContentState(
                    _state.value.formData.copy(
                        phoneNumber = it.formData.phoneNumber.copy(value = event.value),
                        hasUnsavedChanges = true
                    )
                )
            }
            is TermsAcceptedChanged -> _state.update {
                ContentState(
                    _state.value.formData.copy(
                        termsAccepted = it.formData.termsAccepted.copy(value = event.value),
                        hasUnsavedChanges = true
                    )
                )
            }
            is PrivacyAcceptedChanged -> _state.update {
                ContentState(
                    _state.value.formData.copy(
                        privacyAccepted = it.formData.privacyAccepted.copy(value = event.value),
                        hasUnsavedChanges = true
                    )
                )
            }
            is ZipChanged -> {
                // The zip is stored before the lookup starts. Each change launches its own lookup
                // with the value typed at that moment, and the lookup's result reaches the form
                // through updateLocation.
                _state.update {
                    ContentState(
                        _state.value.formData.copy(
                            zip = it.formData.zip.copy(value = event.value),
                            hasUnsavedChanges = true
                        )
                    )
                }
                // The lookup receives the view model and the typed zip.
                viewModelScope.launch(block = ZipLookupBlock(this, event.value))
            }
            is ProfileImageSelected -> _state.update {
                // profileImageChanged is the flag that uploadProfileImage checks. Without it, a
                // selected image is never uploaded.
                ContentState(
                    _state.value.formData.copy(
                        profileImage = it.formData.profileImage.copy(value = event.value),
                        profileImageChanged = true,
                        hasUnsavedChanges = true
                    )
                )
            }
            // Validation runs synchronously. Only the save itself is launched as a coroutine.
            Submit -> submit()
            is ActionRequested -> viewModelScope.launch(block = ActionRequestBlock(this, event.value))
            // Marks the save as failed, keeps any status message and moves to ContentState, then
            // reloads the profile. The reload is skipped when the user is logged out.
            VerificationFailed -> {
                _state.update {
                    ContentState(_state.value.formData.copy(saveStatus = SaveStatus.FAILED))
                }
                refreshProfile()
            }
            // Unlike the failed case, this clears the status message.
            VerificationPending -> {
                _state.update {
                    ContentState(_state.value.formData.copy(saveStatus = SaveStatus.PENDING, statusMessage = null))
                }
                refreshProfile()
            }
            // Passes no exit callback, so a later DISCARD only closes the screen and runs nothing
            // else.
            BackPressed -> onBack(null)
            is ExitDialogResult -> {
                // The dialog's choice counts only while the state is PendingState. In any other
                // phase the event just returns to ContentState with the same fields.
                val current = _state.value
                if (current is PendingState) {
                    when (event.choice) {
                        // SAVE goes through submit, so the result is SavingState or ErrorState.
                        // The stored exit callback is not run on this path.
                        ExitChoice.SAVE -> submit()
                        ExitChoice.KEEP_EDITING -> _state.update { ContentState(current.formData) }
                        // The callback stored by onBack runs before the state becomes ClosedState.
                        // The form data is kept, so the unsaved-changes flag stays set.
                        ExitChoice.DISCARD -> _state.update {
                            current.onConfirm?.invoke()
                            ClosedState(current.formData)
                        }
                    }
                } else {
                    _state.update { ContentState(current.formData) }
                }
            }
        }
        // Fires only when this event changed the flag, and only when editing. For example, the
        // first keystroke on a clean form turns false into true and sends one event, and later
        // keystrokes keep it true and send nothing. A null memberId is sent as an empty string.
        if (hadUnsavedChanges != _state.value.formData.hasUnsavedChanges) {
            if (operationType == OperationType.EDIT) {
                val editedEvent = AccountEditedEvent(_state.value.formData.memberId ?: "")
                eventDispatcherBinding.send(editedEvent)
            }
        }
    }

    // Polls the upload status with backoff; a null result means every attempt failed.
    suspend fun awaitProfileImageUploadStatus(): ApiResult<*> {
        val result = retryWithBackoff(5, 1000L, 3000L, 1.5, UploadStatusCheckBlock(this))
        return result ?: ApiFailure(ApiError("GetProfileImageUploadStatus failed after retries.", Exception()))
    }

    /**
     * With unsaved changes, the callback is stored in PendingState and waits for the exit dialog.
     * Otherwise it runs at once and the state becomes ClosedState.
     */
    fun onBack(onExit: (() -> Unit)?) {
        if (_state.value.formData.hasUnsavedChanges) {
            _state.update { PendingState(it.formData, onExit) }
        } else {
            onExit?.invoke()
            _state.update { ClosedState(_state.value.formData) }
        }
    }

    /**
     * Builds a ValidationResult from the current form, copies the form with error flags to match
     * it, and then sets the next state.
     */
    fun submit() {
        val formData = _state.value.formData
        // Required fields first, then the passwords (new accounts only), then the zip code.
        val result = when {
            // The first check that fails decides the result. So a blank required field reports
            // ERROR_REQUIRED_MISSING even if the passwords also differ. The state field is checked
            // through the selected option's value, and each checkbox must be true.
            formData.email.isRequired && formData.email.value.isBlank() ||
                formData.password.isRequired && formData.password.value.isBlank() ||
                formData.confirmPassword.isRequired && formData.confirmPassword.value.isBlank() ||
                formData.firstName.isRequired && formData.firstName.value.isBlank() ||
                formData.lastName.isRequired && formData.lastName.value.isBlank() ||
                formData.streetAddress.isRequired && formData.streetAddress.value.isBlank() ||
                formData.phoneNumber.isRequired && formData.phoneNumber.value.isBlank() ||
                formData.zip.isRequired && formData.zip.value.isBlank() ||
                formData.city.isRequired && formData.city.value.isBlank() ||
                formData.state.isRequired && formData.state.selected.value.isBlank() ||
                formData.displayName.isRequired && formData.displayName.value.isBlank() ||
                formData.privacyAccepted.isRequired && !formData.privacyAccepted.value ||
                formData.termsAccepted.isRequired && !formData.termsAccepted.value ->
                ValidationResult.ERROR_REQUIRED_MISSING
            // Mismatch is checked before length. For example, "abc" and "abd" report a mismatch,
            // not a short password.
            formData.operationType == OperationType.CREATE &&
                formData.password.value != formData.confirmPassword.value ->
                ValidationResult.ERROR_PASSWORD_MISMATCH
            // Seven characters fail and eight pass. In EDIT mode neither password check runs.
            formData.operationType == OperationType.CREATE && formData.password.value.length < 8 ->
                ValidationResult.ERROR_PASSWORD_MIN_LENGTH
            // A zip that passes isValidZip still fails while zipLocations is empty. That happens
            // when no lookup result has arrived yet, or when the lookup found nothing.
            isValidZip(formData.zip.value) && formData.zipLocations.isNotEmpty() -> ValidationResult.SUCCESS
            else -> ValidationResult.ERROR_ZIP_INVALID
        }
        // Read again, but nothing suspends in between, so it matches the snapshot that was
        // validated.
        val current = _state.value.formData
        val updated = when (result) {
            // On success the form is kept unchanged, including any showError flags left by an
            // earlier failed submit.
            ValidationResult.SUCCESS -> current
            // Each flag is recomputed from the field's current value, so a field filled in since
            // the last submit loses its error flag; only required fields are flagged.
            ValidationResult.ERROR_REQUIRED_MISSING -> current.copy(
                email = current.email.copy(showError = current.email.isRequired && current.email.value.isBlank()),
                password = current.password.copy(showError = current.password.isRequired && current.password.value.isBlank()),
                confirmPassword = current.confirmPassword.copy(showError = current.confirmPassword.isRequired && current.confirmPassword.value.isBlank()),
                firstName = current.firstName.copy(showError = current.firstName.isRequired && current.firstName.value.isBlank()),
                lastName = current.lastName.copy(showError = current.lastName.isRequired && current.lastName.value.isBlank()),
                streetAddress = current.streetAddress.copy(showError = current.streetAddress.isRequired && current.streetAddress.value.isBlank()),
                phoneNumber = current.phoneNumber.copy(showError = current.phoneNumber.isRequired && current.phoneNumber.value.isBlank()),
                zip = current.zip.copy(showError = current.zip.isRequired && current.zip.value.isBlank()),
                city = current.city.copy(showError = current.city.isRequired && current.city.value.isBlank()),
                state = current.state.copy(showError = current.state.isRequired && current.state.selected.value.isBlank()),
                displayName = current.displayName.copy(showError = current.displayName.isRequired && current.displayName.value.isBlank()),
                termsAccepted = current.termsAccepted.copy(showError = current.termsAccepted.isRequired && !current.termsAccepted.value),
                privacyAccepted = current.privacyAccepted.copy(showError = current.privacyAccepted.isRequired && !current.privacyAccepted.value)
            )
            // A mismatch flags both password fields, since either of them may be the wrong one.
            ValidationResult.ERROR_PASSWORD_MISMATCH -> current.copy(
                password = current.password.copy(showError = true),
                confirmPassword = current.confirmPassword.copy(showError = true)
            )
            // Both password fields are flagged here too, even though only the password's length
            // was checked.
            ValidationResult.ERROR_PASSWORD_MIN_LENGTH -> current.copy(
                password = current.password.copy(showError = true),
                confirmPassword = current.confirmPassword.copy(showError = true)
            )
            // Only the zip flag is set, and the other fields keep whatever flags they already had.
            ValidationResult.ERROR_ZIP_INVALID -> current.copy(zip = current.zip.copy(showError = true))
        }
        when (result) {
            // The state becomes SavingState before the save block starts. The block receives the
            // same validated form data.
            ValidationResult.SUCCESS -> {
                _state.update { SavingState(updated) }
                viewModelScope.launch(block = SaveAccountBlock(this, updated))
            }
            // Each error result maps to its own integer message id, which is passed to ErrorState
            // with the flagged form.
            ValidationResult.ERROR_REQUIRED_MISSING -> _state.update { ErrorState(updated, 2131952814) }
            ValidationResult.ERROR_PASSWORD_MISMATCH -> _state.update { ErrorState(updated, 2131952749) }
            ValidationResult.ERROR_PASSWORD_MIN_LENGTH -> _state.update { ErrorState(updated, 2131952750) }
            ValidationResult.ERROR_ZIP_INVALID -> _state.update { ErrorState(updated, 2131952813) }
        }
    }
}
