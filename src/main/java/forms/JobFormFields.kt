package forms

import com.dranovan.classifieds.model.Photo
import options.SelectionOption

/** Where a job's applicants apply (the jobs form's how-to-apply choice). */
typealias ApplySource = enums.ApplySource

/** A check box of the jobs form. */
typealias FormToggle = tk.FormToggle

/** A reason a form is refused; each form lists its own. */
typealias ValidationError = forminputs.FormValidationError

/** A field with one choice among its options. */
typealias FormDropdown = forminputs.SelectInput

/** How to apply: on the employer's website or through the marketplace. */
enum class LinkType { WEBSITE, KSL }

/** A field with any number of choices. */
data class FormOptions(val selected: List<SelectionOption> = emptyList(), val options: List<SelectionOption> = emptyList())

/** The card payment of a form; only an enabled one must be filled. */
data class FormSection(
    val isEnabled: Boolean = false,
    val cardNumber: String = "",
    val expirationMonth: String = "",
    val expirationYear: String = "",
    val securityCode: String = "",
    val billingZip: String = "",
    val isError: Boolean = false
) {
    fun isValid(): Boolean = !isEnabled || listOf(cardNumber, expirationMonth, expirationYear, securityCode, billingZip).all { it.isNotBlank() }
}

/** The form's one photo (the company logo), or null. */
data class PhotoField(val photo: Photo?)
