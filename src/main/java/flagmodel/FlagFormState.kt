package flagmodel

import models.FlagReason

/** A reason to report a listing: [type] 0 fraud, 1 bad info, 2 miscategorized, 3 inappropriate, 4 duplicate. */
data class FraudTypeItem(val type: Int, val title: String, var isChecked: Boolean = false)

/** A text field of the report form and whether it is marked in error. */
data class FlagTextField(val text: String = "", val isError: Boolean = false)

/** The reasons offered, the one changed last, and whether none is checked after a submit. */
data class FlagReasons(
    val items: List<FraudTypeItem> = (0..4).map { FraudTypeItem(it, "") },
    val lastChanged: FlagReason? = null,
    val isError: Boolean = false
)

/** The report form: reasons, the reporter's name and e-mail (asked when not signed in), and the comment. */
data class FlagFormState(
    val reasons: FlagReasons = FlagReasons(),
    val name: FlagTextField = FlagTextField(),
    val email: FlagTextField = FlagTextField(),
    val comment: FlagTextField = FlagTextField(),
    val isSignedIn: Boolean = false
)

enum class ValidationResult { SUCCESS, ERROR_REQUIRED_MISSING }
