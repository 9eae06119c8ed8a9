package vi

import ti.CancelReason
import ti.CancelServiceListingInput

/** Where the cancel form stands; each state carries the form's [input]. */
sealed class CancelServiceListingState(val input: CancelServiceListingInput) {
    class Initial(input: CancelServiceListingInput) : CancelServiceListingState(input)
    class Editing(input: CancelServiceListingInput) : CancelServiceListingState(input)
    /** Submit found fields missing: [messages] are the string ids that say so. */
    class Invalid(input: CancelServiceListingInput, val messages: List<Int>) : CancelServiceListingState(input)
    class Submitting(input: CancelServiceListingInput) : CancelServiceListingState(input)
    class Submitted(input: CancelServiceListingInput) : CancelServiceListingState(input)
    class Failed(input: CancelServiceListingInput) : CancelServiceListingState(input)
}

/** What the member does on the cancel form. */
sealed interface CancelServiceListingEvent {
    class OtherReasonChanged(val value: String) : CancelServiceListingEvent
    class AddressChanged(val value: String) : CancelServiceListingEvent
    class SelectionToggled(val option: CancelReason) : CancelServiceListingEvent
    object Submit : CancelServiceListingEvent
    object Dismiss : CancelServiceListingEvent
}
