/*
 * Drives the job application form: holds an ApplyFormState in a StateFlow that the screen
 * observes, and prefills it at creation from the user's stored quick-apply details. Each
 * JobApplyAction passed to onAction replaces the state with a new immutable form. Field changes
 * move it to Editing and reset moves it back to Idle. Submit moves it to Invalid, Submitting or
 * Failed, depending on validation and on whether listing has an id. After a passing validation,
 * the contact details are saved in the background through the quick-apply repository, but only
 * when the form's save-info box is checked.
 */
package com.dranovan.classifieds.feature.apply.viewmodels

import com.dranovan.classifieds.analytics.Analytics
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import applyform.ApplyForm
import applyform.HasErrorType
import applyform.QuickApplyRequest
import applystate.ApplyFormCommand
import applystate.ApplyFormState
import applystate.Editing
import applystate.Failed
import applystate.Idle
import applystate.Invalid
import applystate.JobApplyAction
import applystate.JobContactChanged
import applystate.JobCoverLetterChanged
import applystate.JobResumeChanged
import applystate.JobSaveInfoChanged
import applystate.Submitting
import com.dranovan.classifieds.R
import formfields.DocumentInput
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listings.Listing
import quickapply.QuickApplyRepositoryImpl
import repositories.RepositoryContainer
import userdata.QuickApplyInfo
import userdata.UserDataRepository

class ApplyForJobViewModel(
    private val container: RepositoryContainer,
    private val userData: UserDataRepository,
    private val analytics: Analytics,
) : ViewModel() {

    /**
     * Starts Idle with a fresh DocumentInput as the resume; the contact fields are filled in by
     * the init block below.
     */
    private val state = MutableStateFlow<ApplyFormState>(Idle(ApplyForm(resume = DocumentInput())))
    /**
     * Read-only view for the UI; every write goes through state.update, which applies each
     * transition atomically against concurrent updates.
     */
    val stateFlow: StateFlow<ApplyFormState> = state.asStateFlow()
    /**
     * Must be set by the caller before JOB_SUBMIT; a null listing or a null id turns a passing
     * submit into Failed.
     */
    var listing: Listing? = null

    /**
     * Reads the stored info once and copies its six contact fields into the form, keeping other
     * values such as the resume; the state is forced to Idle whatever it was before.
     */
    init {
        viewModelScope.launch {
            val info = getQuickApplyInfo()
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

    fun onAction(action: JobApplyAction) {
        // Field edits always yield Editing, even from Invalid, Submitting or Failed, so the
        // message carried by those states is dropped as soon as the user changes anything.
        when (action) {
            is JobCoverLetterChanged -> {
                state.update { current ->
                    Editing(
                        current.form.copy(
                            coverLetter = current.form.coverLetter.copy(
                                action.value,
                                action.fileName,
                            ),
                        ),
                    )
                }
            }
            is JobResumeChanged -> {
                // Picking a resume also clears resumeError, so a stale resume error does not
                // outlive the new file.
                state.update { current ->
                    Editing(
                        current.form.copy(
                            resume = current.form.resume.copy(
                                action.value,
                                action.fileName,
                            ),
                            resumeError = null,
                        ),
                    )
                }
            }
            is JobContactChanged -> {
                // All six contact fields are overwritten with the action's values, not only the
                // one that changed.
                state.update { current ->
                    Editing(
                        current.form.copy(
                            firstName = current.form.firstName.copy(
                                action.firstName,
                            ),
                            lastName = current.form.lastName.copy(
                                action.lastName,
                            ),
                            address = current.form.address.copy(
                                action.address,
                            ),
                            city = current.form.city.copy(
                                action.city,
                            ),
                            email = current.form.email.copy(
                                action.email,
                            ),
                            phone = current.form.phone.copy(
                                action.phone,
                            ),
                        ),
                    )
                }
            }
            is JobSaveInfoChanged -> {
                // Only the save-info checkbox changes here; its value later decides whether submit
                // stores the contact details.
                state.update { current ->
                    Editing(
                        current.form.copy(
                            saveInfo = current.form.saveInfo.copy(
                                action.checked,
                            ),
                        ),
                    )
                }
            }
            // Reset keeps every entered value and only returns the state to Idle; it does not
            // clear the form.
            ApplyFormCommand.JOB_RESET -> {
                state.update { current ->
                    Idle(current.form)
                }
            }
            ApplyFormCommand.JOB_SUBMIT -> {
                // Only a form without missing fields is submitted; otherwise the first error is shown.
                val errorNumber = stateFlow.value.form.validate()
                // newState is the form with the markings for errorNumber applied, and every branch
                // below wraps this same form.
                val newState = stateFlow.value.form.withValidation(errorNumber)
                when (errorNumber) {
                    // This is the only branch that proceeds to submission; the other three each
                    // map to a required-field message.
                    HasErrorType.Error -> {
                        this.state.update {
                            // Submitting is set before the listing check, so without a listing id
                            // the state passes through Submitting and then becomes Failed.
                            Submitting(newState)
                        }
                        // Example: with listing = null the state ends as Failed("listing id not
                        // found", newState) and no request is built; with an id the request is
                        // built synchronously here and only the save runs in a coroutine.
                        listing?.id?.let { listingId ->
                            val request = newState.toRequest(listingId)
                            viewModelScope.launch {
                                // The request travels with the checkbox value; saveQuickApplyInfo
                                // returns without calling the repository when the box is
                                // unchecked.
                                saveQuickApplyInfo(newState.saveInfo.value, request)
                            }
                        } ?: let {
                            this.state.update {
                                Failed(
                                    "listing id not found",
                                    newState,
                                )
                            }
                        }
                    }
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

    /**
     * Suspends until the repository reports whether the info was stored; returns at once, with no
     * repository call, when saveQuickInfo is false.
     */
    private suspend fun saveQuickApplyInfo(
        saveQuickInfo: Boolean,
        info: QuickApplyRequest,
    ) {
        if (!saveQuickInfo) {
            return
        }
        // The cast reaches the implementation's dispatcher; any other repository type in the
        // container would make it throw ClassCastException.
        val repository = container.quickApplyRepository as QuickApplyRepositoryImpl
        // withContext runs the submission on that dispatcher and resumes here with its Boolean
        // result.
        val quickApplySaved = withContext(repository.dispatcher) {
            repository.submitQuickApplyInfo(info)
        }

        // A failed save is only logged, tagged with this object's toString; the form state is left
        // untouched.
        if (!quickApplySaved) {
            Log.e(this.toString(), "didn't save quick apply info")
        }
    }

    /**
     * Falls back to a default QuickApplyInfo when the user data holds none, so the result is never
     * null.
     */
    fun getQuickApplyInfo(): QuickApplyInfo {
        return userData.quickApplyInfo.value ?: QuickApplyInfo()
    }
}
