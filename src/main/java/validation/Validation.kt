package validation

import android.util.Patterns
import com.dranovan.classifieds.model.Vertical

/** A US zip code: five digits, optionally followed by "-" and four more. */
fun isValidZip(zip: String?): Boolean = zip != null && Regex("\\d{5}(-\\d{4})?").matches(zip.trim())

fun isValidEmail(email: String?): Boolean =
    email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()

/** A US phone number: ten digits, or eleven starting with the country code 1, whatever the punctuation. */
fun isValidPhone(phone: String?): Boolean {
    val digits = phone?.filter { it.isDigit() } ?: return false
    return digits.length == 10 || (digits.length == 11 && digits.startsWith("1"))
}

/** The checks of form fields, for callers that name them through one object. */
object BlankChecks {
    fun isValidZip(zip: String?): Boolean = validation.isValidZip(zip)
    fun isValidEmail(email: String?): Boolean = validation.isValidEmail(email)
    fun isValidPhone(phone: String?): Boolean = validation.isValidPhone(phone)

    /** The listing image of a search result, or null when the result has none (a blank url). */
    fun imageUrlFor(vertical: Vertical, url: String?): String? = url?.trim()?.takeIf { it.isNotEmpty() }
}

// used by feature/paymentcalculator/CalculatePaymentViewModelCompose.kt
/** A price that is blank, no number ("$" and "," aside) or not above 0. */
fun String?.isInvalidPrice(): Boolean =
    (this?.replace("$", "")?.replace(",", "")?.toDoubleOrNull() ?: 0.0) <= 0.0

// used by feature/pal/viewmodels/PlaceListingCarsViewModel.kt
/** A draft's id given on this device before the back end gave it one. */
fun isPlaceholderId(id: String): Boolean = id.startsWith("draft-")

// used by feature/pal/viewmodels/PlacePremiumFeaturesViewModel.kt
@JvmName("isValidPhoneText")
fun String.isValidPhone(): Boolean = isValidPhone(this)

/** A price given as a number above 0 ("$" and "," aside). */
fun String?.isValidPrice(): Boolean = !isInvalidPrice()
