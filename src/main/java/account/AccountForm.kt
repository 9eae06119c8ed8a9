package account

import selection.SelectionOption

/** The account form's operation (create or edit), as the screens pass it under "operation". */
typealias OperationType = operation.OperationType

/** Where the last save of the account stands. */
enum class SaveStatus { NONE, PENDING, FAILED, SAVED }

/** The outcome of checking the form before a save. */
enum class ValidationResult { SUCCESS, ERROR_REQUIRED_MISSING, ERROR_PASSWORD_MISMATCH, ERROR_PASSWORD_MIN_LENGTH, ERROR_ZIP_INVALID }

/** A text field of the form: its value, whether it must be filled, and whether it shows an error. */
data class TextField(val value: String = "", val isRequired: Boolean = false, val showError: Boolean = false)

/** A check box of the form (terms, privacy). */
data class CheckField(val value: Boolean = false, val isRequired: Boolean = false, val showError: Boolean = false)

/** A single-choice field of the form (the state). */
data class SelectField(val selected: SelectionOption = SelectionOption(""), val isRequired: Boolean = false, val showError: Boolean = false)

/**
 * The account form. A new account needs an email, a password twice, a name and a zip;
 * an edited one its name and zip (the email is shown, not changed, and the password changes on
 * its own screen).
 */
data class AccountFormData(
    val operationType: OperationType = OperationType.CREATE,
    val memberId: String? = null,
    val email: TextField = TextField(isRequired = operationType == OperationType.CREATE),
    val username: TextField = TextField(),
    val password: TextField = TextField(isRequired = operationType == OperationType.CREATE),
    val confirmPassword: TextField = TextField(isRequired = operationType == OperationType.CREATE),
    val firstName: TextField = TextField(isRequired = true),
    val lastName: TextField = TextField(isRequired = true),
    val displayName: TextField = TextField(),
    val streetAddress: TextField = TextField(),
    val phoneNumber: TextField = TextField(),
    val zip: TextField = TextField(isRequired = true),
    val city: TextField = TextField(),
    val state: SelectField = SelectField(),
    val termsAccepted: CheckField = CheckField(),
    val privacyAccepted: CheckField = CheckField(),
    val profileImage: TextField = TextField(),
    val profileImageChanged: Boolean = false,
    val hasUnsavedChanges: Boolean = false,
    val zipLocations: List<String> = emptyList(),
    val saveStatus: SaveStatus = SaveStatus.NONE,
    val statusMessage: String? = null,
)
