/*
 * Edits the user's stored quick-apply details, using the same form and state types as the job
 * application but limited to the resume and the contact fields. The state starts Idle with a
 * default form and is prefilled once from the stored info. It moves to Editing on each change and
 * back to Idle on reset. On submit the form is validated: a passing form becomes Submitting and is
 * passed whole to the repository in a coroutine, while a failing one becomes Invalid with a
 * required-field message. No listing is involved, so there is no Failed outcome here.
 */
package com.dranovan.classifieds.feature.apply.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import applyform.ApplyForm
import applyform.HasErrorType
import applystate.ApplyFormCommand
import applystate.ApplyFormState
import applystate.Editing
import applystate.Idle
import applystate.Invalid
import applystate.QuickApplyAction
import applystate.QuickApplyContactChanged
import applystate.QuickApplyResumeChanged
import applystate.Submitting
import com.dranovan.classifieds.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import repositories.RepositoryContainer
import userdata.QuickApplyInfo
import userdata.UserDataRepository

class QuickApplyInfoViewModel(
    private val container: RepositoryContainer,
    private val userData: UserDataRepository,
) : ViewModel() {

    /**
     * Uses ApplyForm's defaults for every field, the resume included, before the init block fills
     * the contact fields.
     */
    private val state = MutableStateFlow<ApplyFormState>(Idle(ApplyForm()))
    val stateFlow: StateFlow<ApplyFormState> = state.asStateFlow()

    init {
        viewModelScope.launch {
            // An absent stored value falls back to a default QuickApplyInfo; the state is then
            // forced to Idle with the six contact fields replaced.
            val info = userData.quickApplyInfo.value ?: QuickApplyInfo()
            state.update { current ->
                Idle(
                    current.form.copy(
                        firstName = current.form.firstName.copy(info.firstName),
                        lastName = current.form.lastName.copy(info.lastName),
                        address = current.form.address.copy(info.address),
                        city = current.form.city.copy(info.city),
                        email = current.form.email.copy(info.email),
                        phone = current.form.phone.copy(info.phone),
                    ),
                )
            }
        }
    }

    /**
     * Only resume, contact, reset and submit are handled; any other QuickApplyAction reaches the
     * else branch and throws NoWhenBranchMatchedException.
     */
    fun onAction(action: QuickApplyAction) {
        when (action) {
            is QuickApplyResumeChanged -> {
                // Choosing a resume clears resumeError, so an old error does not outlive the new
                // file.
                state.update {
                    Editing(
                        it.form.copy(
                            resume = it.form.resume.copy(
                                action.value,
                                action.fileName,
                            ),
                            resumeError = null,
                        ),
                    )
                }
            }
            is QuickApplyContactChanged -> {
                // All six contact fields are overwritten with the action's values, and the state
                // becomes Editing even if it was Invalid or Submitting.
                state.update {
                    Editing(
                        it.form.copy(
                            firstName = it.form.firstName.copy(
                                action.firstName,
                            ),
                            lastName = it.form.lastName.copy(
                                action.lastName,
                            ),
                            address = it.form.address.copy(
                                action.address,
                            ),
                            city = it.form.city.copy(
                                action.city,
                            ),
                            email = it.form.email.copy(
                                action.email,
                            ),
                            phone = it.form.phone.copy(
                                action.phone,
                            ),
                        ),
                    )
                }
            }
            // Reset returns to Idle but keeps the entered values.
            ApplyFormCommand.QUICK_APPLY_RESET -> {
                state.update {
                    Idle(it.form)
                }
            }
            ApplyFormCommand.QUICK_APPLY_SUBMIT -> {
                // Only a form without missing fields is saved; otherwise the first error is shown.
                val errorNumber = stateFlow.value.form.validate()
                // newState is the form with the markings for errorNumber applied; it is both what
                // gets saved and what Invalid displays.
                val newState = stateFlow.value.form.withValidation(errorNumber)
                when (errorNumber) {
                    HasErrorType.Error -> {
                        this.state.update {
                            Submitting(newState)
                        }
                        viewModelScope.launch {
                            // The whole validated form is passed rather than a QuickApplyRequest,
                            // and the save does not depend on any save-info checkbox.
                            container.quickApplyRepository.saveQuickApplyInfo(newState)
                        }
                    }
                    // Each failing case keeps the marked form and names the string resource for
                    // the message to show.
                    HasErrorType.Name -> {
                        this.state.update {
                            Invalid(
                                newState,
                                R.string.apply_for_job_your_name_is_required,
                            )
                        }
                    }
                    HasErrorType.Email -> {
                        this.state.update {
                            Invalid(
                                newState,
                                R.string.apply_for_job_your_email_is_required,
                            )
                        }
                    }
                    HasErrorType.Phone -> {
                        this.state.update {
                            Invalid(
                                newState,
                                R.string.apply_for_job_your_phone_is_required,
                            )
                        }
                    }
                }
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
