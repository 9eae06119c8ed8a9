package flagstate

import flagmodel.FlagFormState

/** What the report form does: check a reason (fraud, reasons 1-4), type, submit, or start again. */
sealed interface FlagEvent {
    data class FraudSelected(val checked: Boolean) : FlagEvent
    data class Reason1Selected(val checked: Boolean) : FlagEvent
    data class Reason2Selected(val checked: Boolean) : FlagEvent
    data class Reason3Selected(val checked: Boolean) : FlagEvent
    data class Reason4Selected(val checked: Boolean) : FlagEvent
    data class EmailChanged(val text: String) : FlagEvent
    data class NameChanged(val text: String) : FlagEvent
    data class CommentChanged(val text: String) : FlagEvent
    data object Reset : FlagEvent
    data object Submit : FlagEvent
}

/** The report form's stage, each with the form as it stands. */
sealed class FlagUiState(val formState: FlagFormState) {
    class Initial(formState: FlagFormState) : FlagUiState(formState)
    class Editing(formState: FlagFormState) : FlagUiState(formState)
    class Invalid(formState: FlagFormState) : FlagUiState(formState)
    class Submitting(formState: FlagFormState) : FlagUiState(formState)
    class Submitted(formState: FlagFormState) : FlagUiState(formState)
    class Failed(formState: FlagFormState) : FlagUiState(formState)
}
