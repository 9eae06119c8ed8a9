package payment

import com.dranovan.classifieds.model.Vertical
import forms.FormField

/** The payment calculator's inputs and, once calculated, the formatted monthly payment. */
data class PaymentInput(
    val price: FormField = FormField(),
    val rate: FormField = FormField(),
    val term: FormField = FormField(),
    val zip: FormField = FormField(),
    val propertyTax: FormField = FormField(),
    val insurance: FormField = FormField(),
    val downPayment: FormField = FormField(),
    val tradeIn: FormField = FormField(),
    val formatted: String? = null
)

/** The ad shown under the calculator (no ad network in this build: ads stay off). */
data class AdBlock(val adUnitId: String?, val adRequest: Any?, val adsEnabled: Boolean)

/** The payment calculator screen: as opened, or being edited; [dialog] asks for the missing inputs. */
sealed class PaymentState {
    abstract val input: PaymentInput
    abstract val dialog: Boolean
    abstract val vertical: Vertical
    abstract val adBlock: AdBlock?
}

data class InitialState(
    override val input: PaymentInput,
    override val dialog: Boolean,
    override val vertical: Vertical,
    override val adBlock: AdBlock?
) : PaymentState()

data class EditingState(
    override val input: PaymentInput,
    override val dialog: Boolean,
    override val vertical: Vertical,
    override val adBlock: AdBlock?
) : PaymentState()
