package applyform

import formfields.DocumentInput

/** A text field of the apply form: what was typed, and whether it is marked missing. */
data class ApplyTextInput(val value: String = "", val isError: Boolean = false)

/** A check box of the apply form. */
data class ApplyCheckInput(val value: Boolean = false)

/** The first missing contact field a submit finds; [Error] means none is missing. */
enum class HasErrorType { Error, Name, Email, Phone }

/** A job application's contact info and documents, as the form holds them. */
data class ApplyForm(
    val firstName: ApplyTextInput = ApplyTextInput(),
    val lastName: ApplyTextInput = ApplyTextInput(),
    val address: ApplyTextInput = ApplyTextInput(),
    val city: ApplyTextInput = ApplyTextInput(),
    val email: ApplyTextInput = ApplyTextInput(),
    val phone: ApplyTextInput = ApplyTextInput(),
    val coverLetter: DocumentInput = DocumentInput(),
    val resume: DocumentInput = DocumentInput(),
    val resumeError: Int? = null,
    val saveInfo: ApplyCheckInput = ApplyCheckInput(),
) {
    /** The name (first and last), the email and the phone are required, checked in that order. */
    fun validate(): HasErrorType = when {
        firstName.value.isBlank() || lastName.value.isBlank() -> HasErrorType.Name
        email.value.isBlank() -> HasErrorType.Email
        phone.value.isBlank() -> HasErrorType.Phone
        else -> HasErrorType.Error
    }

    /** This form with the fields of [error] marked and the others cleared. */
    fun withValidation(error: HasErrorType): ApplyForm = copy(
        firstName = firstName.copy(isError = error == HasErrorType.Name && firstName.value.isBlank()),
        lastName = lastName.copy(isError = error == HasErrorType.Name && lastName.value.isBlank()),
        email = email.copy(isError = error == HasErrorType.Email),
        phone = phone.copy(isError = error == HasErrorType.Phone),
    )

    fun toRequest(listingId: String?): QuickApplyRequest = QuickApplyRequest(
        listingId, firstName.value, lastName.value, address.value, city.value, email.value, phone.value,
        resume.value, resume.fileName, coverLetter.value,
    )
}

/** The contact info and documents sent for the member's quick apply (and [listingId]'s application). */
data class QuickApplyRequest(
    val listingId: String?,
    val firstName: String,
    val lastName: String,
    val address: String,
    val city: String,
    val email: String,
    val phone: String,
    val resume: String?,
    val resumeFileName: String?,
    val coverLetter: String?,
)
