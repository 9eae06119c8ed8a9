package changepassword

import com.dranovan.classifieds.feature.account.data.models.ChangePasswordInput

/** What the change-password screen shows: the form, and what is happening to it. */
sealed class ViewState {
    abstract val data: ChangePasswordInput
}

data class Initial(override val data: ChangePasswordInput) : ViewState()
data class Editing(override val data: ChangePasswordInput) : ViewState()
/** The form was refused: [errors] are the messages' string resources, in the order found. */
data class Invalid(override val data: ChangePasswordInput, val errors: List<Int>) : ViewState()
data class Loading(override val data: ChangePasswordInput) : ViewState()
data class Submitting(override val data: ChangePasswordInput) : ViewState()
data class Submitted(override val data: ChangePasswordInput) : ViewState()

/** What the user does on the change-password screen. */
sealed interface ChangePasswordEvent {
    data class CurrentPasswordChanged(val newValue: String) : ChangePasswordEvent
    data class NewPasswordChanged(val newValue: String) : ChangePasswordEvent
    data class ConfirmPasswordChanged(val newValue: String) : ChangePasswordEvent
    data object ClearErrors : ChangePasswordEvent
    data object Submit : ChangePasswordEvent
}
