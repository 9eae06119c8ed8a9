/*
 * Keeps the change-password form in one MutableStateFlow and moves it between Initial, Editing,
 * Invalid, Submitting and Submitted as onEvent handles events. Field edits rewrite one input and
 * put the form in Editing, and ClearErrors turns error states back into an editable or blank form.
 * Submit checks the form locally, flags the failing fields and turns each failure into a string
 * resource. Only an error-free form goes on to repository.changePassword in viewModelScope, and
 * its result sets the final state, which the screen reads through uiState.
 */
package com.dranovan.classifieds.feature.account.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import changepassword.ChangePasswordEvent
import changepassword.Editing
import changepassword.Initial
import changepassword.Invalid
import changepassword.Loading
import changepassword.Submitted
import changepassword.Submitting
import changepassword.ViewState
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.account.data.models.ChangePasswordInput
import com.dranovan.classifieds.feature.account.data.models.ChangePasswordInput.ValidationError
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import network.HttpException
import options.OptionsRepository
import preferences.UserPreferencesRepository

class ChangePasswordViewModel(
    private val repository: UserPreferencesRepository,
    optionsRepository: OptionsRepository,
) : ViewModel() {

    /**
     * Single source of truth for the form: it starts as Initial with an empty ChangePasswordInput,
     * and every branch of onEvent writes it through update.
     */
    private val mutableState = MutableStateFlow<ViewState>(Initial(ChangePasswordInput()))

    /**
     * The userData value is ignored. Nothing is emitted until that flow has emitted once, and each
     * new userData value re-emits the current state. The screen shows it.
     */
    val uiState: StateFlow<ViewState> = combine(
        mutableState.asStateFlow(),
        optionsRepository.userData.flow,
    ) { state, _ ->
        state
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), mutableState.value)

    /**
     * Handles each event synchronously, except that a valid Submit starts a coroutine whose result
     * arrives later.
     */
    fun onEvent(event: ChangePasswordEvent) {
        when (event) {
            is ChangePasswordEvent.CurrentPasswordChanged -> mutableState.update {
                // Any edit yields Editing from whatever the state was, even Invalid or Submitted,
                // so shown messages and a finished submission are dropped while the other inputs
                // and their isError flags carry over in data.
                Editing(
                    data = it.data.copy(
                        currentPassword = it.data.currentPassword.copy(
                            input = event.newValue,
                        ),
                    ),
                )
            }
            is ChangePasswordEvent.NewPasswordChanged -> mutableState.update {
                Editing(
                    data = it.data.copy(
                        newPassword = it.data.newPassword.copy(
                            input = event.newValue,
                        ),
                    ),
                )
            }
            is ChangePasswordEvent.ConfirmPasswordChanged -> mutableState.update {
                Editing(
                    data = it.data.copy(
                        confirmPassword = it.data.confirmPassword.copy(
                            input = event.newValue,
                        ),
                    ),
                )
            }
            // Invalid and Loading keep their data as an editable form, and Submitted resets to a
            // blank Initial form; any other state, such as Editing or Submitting, stays as it is.
            ChangePasswordEvent.ClearErrors -> mutableState.update {
                when (val state = it) {
                    is Invalid -> Editing(state.data)
                    is Loading -> Editing(state.data)
                    is Submitted -> Initial(ChangePasswordInput())
                    else -> state
                }
            }

            ChangePasswordEvent.Submit -> {
                val validatedInput = mutableState.value.data
                val validationErrors = mutableListOf<ValidationError>()
                // Each rule adds at most one error, so the list holds up to three, always in the
                // order required, mismatch, length.
                if (!validatedInput.isComplete()) {
                    validationErrors.add(ValidationError.ERROR_REQUIRED_MISSING)
                }
                val newPasswordField = validatedInput.newPassword
                // Two empty fields compare equal and add no mismatch, but an empty new password is
                // still caught by the length rule below.
                if (newPasswordField.input != validatedInput.confirmPassword.input) {
                    validationErrors.add(ValidationError.ERROR_PASSWORD_MISMATCH)
                }
                // New passwords need at least 8 characters
                if (newPasswordField.input.length < 8) {
                    validationErrors.add(ValidationError.ERROR_PASSWORD_MIN_LENGTH)
                }

                val data = validatedInput
                val currentPassword = data.currentPassword
                val newPassword = data.newPassword
                val confirmPassword = data.confirmPassword

                // Clear earlier error flags before applying the current validation results
                var formInput: ChangePasswordInput = data.copy(
                    currentPassword = currentPassword.copy(isError = false),
                    newPassword = newPassword.copy(isError = false),
                    confirmPassword = confirmPassword.copy(isError = false),
                )

                // Flags are layered in list order: the required rule sets each field from its own
                // isValid, then a mismatch or length error forces new and confirm to true,
                // overriding that result; for new and confirm both abc, the length rule flags both
                // fields, whatever isValid said.
                validationErrors.forEach { error ->
                    formInput = when (error) {
                        ValidationError.ERROR_REQUIRED_MISSING -> formInput.copy(
                            currentPassword = currentPassword.copy(isError = !currentPassword.isValid),
                            newPassword = newPassword.copy(isError = !newPassword.isValid),
                            confirmPassword = confirmPassword.copy(isError = !confirmPassword.isValid),
                        )

                        ValidationError.ERROR_PASSWORD_MISMATCH, ValidationError.ERROR_PASSWORD_MIN_LENGTH -> formInput.copy(
                            newPassword = newPassword.copy(isError = true),
                            confirmPassword = confirmPassword.copy(isError = true),
                        )
                    }
                }

                // Messages follow the same order as validationErrors; new abc with confirm abd
                // gives password_mismatch then change_password_length.
                val outErrors: MutableList<Int> = mutableListOf()
                validationErrors.forEach {
                    when (it) {
                        ValidationError.ERROR_REQUIRED_MISSING -> outErrors.add(R.string.value_required)
                        ValidationError.ERROR_PASSWORD_MISMATCH -> outErrors.add(R.string.password_mismatch)
                        ValidationError.ERROR_PASSWORD_MIN_LENGTH -> outErrors.add(R.string.change_password_length)
                    }
                }

                // The state becomes Submitting before the request starts and Submitted only after
                // changePassword succeeds; a refused change goes back to the form as Invalid.
                if (outErrors.isEmpty()) {
                    // Here no rule failed, so every field in formInput has isError false.
                    mutableState.update {
                        Submitting(formInput)
                    }
                    viewModelScope.launch {
                        val result = repository.changePassword(
                            formInput.currentPassword.input,
                            formInput.newPassword.input,
                        )
                        // Only an HttpException supplies a status code; any other failure leaves
                        // refusal null and gets the generic message.
                        val refusal = (result.exceptionOrNull() as? HttpException)?.code
                        // The new state is built from the form captured at Submit, so it replaces
                        // whatever the state became while the request ran.
                        mutableState.update {
                            when {
                                result.isSuccess -> Submitted(formInput)
                                // A 401 is shown as a wrong current password, so only that field
                                // is flagged and gets its own message.
                                refusal == 401 -> Invalid(formInput.copy(currentPassword = currentPassword.copy(isError = true)), listOf(R.string.change_password_incorrect))
                                else -> Invalid(formInput, listOf(R.string.change_password_failed))
                            }
                        }
                    }
                } else {
                    // Nothing is sent; Invalid carries the flagged form and one message per failed
                    // rule.
                    mutableState.update {
                        Invalid(formInput, outErrors)
                    }
                }
            }
        }
    }

}
