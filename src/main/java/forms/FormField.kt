package forms

/**
 * The state of one text field of a form screen: what was typed, whether the field must be filled,
 * and whether it is currently shown as wrong.
 */
data class FormField(
    val value: String = "",
    val isRequired: Boolean = false,
    val isError: Boolean = false,
    // used by feature/paymentcalculator/CalculatePaymentViewModelCompose.kt: the field is shown as wrong there
    val error: Boolean = false,
    // used by feature/pal/viewmodels/PlaceListingHomesViewModel.kt: the field is shown as wrong there
    val hasError: Boolean = false
) {
    /** A required field needs some text; an optional one is always filled enough. */
    val isFilled: Boolean
        get() = !isRequired || value.isNotBlank()

    // used by feature/pal/viewmodels/PlaceListingHomesViewModel.kt
    fun isValid(): Boolean = isFilled

    // used by feature/pal/viewmodels/PlaceListingJobsViewModel.kt
    fun currentText(): String = value
}
