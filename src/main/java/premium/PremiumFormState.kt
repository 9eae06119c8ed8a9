package premium

/** A field of the premium form: what was typed, and whether it was refused. */
data class PremiumField(val value: String = "", val error: Boolean = false)

/** The premium form: the listing's title, description, price and contact. */
data class PremiumFormState(
    val title: PremiumField = PremiumField(),
    val description: PremiumField = PremiumField(),
    val price: PremiumField = PremiumField(),
    val phone: PremiumField = PremiumField(),
    val email: PremiumField = PremiumField()
)

/** The outcome of checking a form: all there, or a required field missing. */
enum class ValidationResult { SUCCESS, ERROR_REQUIRED_MISSING }
