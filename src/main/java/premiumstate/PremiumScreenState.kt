package premiumstate

import premium.PremiumFormState

/** The premium form's screen: loading, being edited, saving, refused, failed or sent. */
sealed class PremiumScreenState(val form: PremiumFormState)
class Loading(form: PremiumFormState) : PremiumScreenState(form)
class Loaded(form: PremiumFormState) : PremiumScreenState(form)
class Saving(form: PremiumFormState) : PremiumScreenState(form)
class Error(form: PremiumFormState) : PremiumScreenState(form)
class Failed(form: PremiumFormState) : PremiumScreenState(form)
class Submitted(form: PremiumFormState) : PremiumScreenState(form)

/** What the member does on the premium form. */
sealed interface PremiumEvent
data class TitleChanged(val value: String) : PremiumEvent
data class DescriptionChanged(val value: String) : PremiumEvent
data class PriceChanged(val value: String) : PremiumEvent
data class PhoneChanged(val value: String) : PremiumEvent
data class EmailChanged(val value: String) : PremiumEvent
object Reset : PremiumEvent
object Submit : PremiumEvent
