package applystate

import applyform.ApplyForm

/** What the apply and quick apply forms show: the form, and what is happening to it. */
sealed class ApplyFormState {
    abstract val form: ApplyForm
}

data class Idle(override val form: ApplyForm) : ApplyFormState()
data class Editing(override val form: ApplyForm) : ApplyFormState()
data class Submitting(override val form: ApplyForm) : ApplyFormState()
/** A required field is missing: [messageId] says which. */
data class Invalid(override val form: ApplyForm, val messageId: Int) : ApplyFormState()
data class Failed(val message: String, override val form: ApplyForm) : ApplyFormState()

/** What the user does on the job application form. */
sealed interface JobApplyAction
/** What the user does on the quick apply form. */
sealed interface QuickApplyAction

data class JobCoverLetterChanged(val value: String?, val fileName: String?) : JobApplyAction
data class JobResumeChanged(val value: String?, val fileName: String?) : JobApplyAction
data class JobContactChanged(
    val firstName: String, val lastName: String, val address: String,
    val city: String, val email: String, val phone: String,
) : JobApplyAction
data class JobSaveInfoChanged(val checked: Boolean) : JobApplyAction
data class QuickApplyResumeChanged(val value: String?, val fileName: String?) : QuickApplyAction
data class QuickApplyContactChanged(
    val firstName: String, val lastName: String, val address: String,
    val city: String, val email: String, val phone: String,
) : QuickApplyAction

enum class ApplyFormCommand : JobApplyAction, QuickApplyAction { JOB_RESET, JOB_SUBMIT, QUICK_APPLY_RESET, QUICK_APPLY_SUBMIT }
