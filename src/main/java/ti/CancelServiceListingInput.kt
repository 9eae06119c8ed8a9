package ti

import androidx.annotation.StringRes
import com.dranovan.classifieds.R

/** One text field of the cancel form: its [value], whether it shows an error, whether it must be filled. */
data class TextField(val value: String = "", val isError: Boolean = false, val required: Boolean = true) {
    fun isValid(): Boolean = !required || value.isNotBlank()
}

/** Why the member cancels: the [label] of each reason the form offers. */
enum class CancelReason(@StringRes val label: Int) {
    NOT_ENOUGH_LEADS(R.string.cancel_reason_leads),
    TOO_EXPENSIVE(R.string.cancel_reason_price),
    BUSINESS_CLOSED(R.string.cancel_reason_closed),
    OTHER(R.string.cancel_reason_other),
}

/** The reasons picked (at least one). */
data class ReasonsField(val value: Set<CancelReason> = emptySet(), val isError: Boolean = false) {
    fun isValid(): Boolean = value.isNotEmpty()
}

/** The cancel form: the business and member (filled in for them), the reasons, the business's address and a comment. */
data class CancelServiceListingInput(
    val businessName: TextField = TextField(),
    val fullName: TextField = TextField(),
    val email: TextField = TextField(),
    val reasons: ReasonsField = ReasonsField(),
    val address: TextField = TextField(),
    val otherReason: TextField = TextField(required = false),
) {
    fun hasRequiredFields(): Boolean =
        businessName.isValid() && fullName.isValid() && email.isValid() && reasons.isValid() && address.isValid() && otherReason.isValid()
}

enum class ValidationError { ERROR_REQUIRED_MISSING }
