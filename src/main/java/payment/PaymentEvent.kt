/*
 * Events the payment calculator's screen reports. Each field edit carries the raw typed text, and
 * the three buttons are data-less objects.
 */
package payment

/** What the payment calculator's user does. */
sealed class PaymentEvent

/**
 * Values stay strings exactly as typed. Nothing here parses or checks them.
 */
data class PriceEntered(val value: String) : PaymentEvent()
data class RateEntered(val value: String) : PaymentEvent()
data class TermEntered(val value: String) : PaymentEvent()
data class ZipEntered(val value: String) : PaymentEvent()
data class InsuranceEntered(val value: String) : PaymentEvent()
data class PropertyTaxEntered(val value: String) : PaymentEvent()
data class DownPaymentEntered(val value: String) : PaymentEvent()
data class TradeInEntered(val value: String) : PaymentEvent()
object CalculateClicked : PaymentEvent()
object ClearClicked : PaymentEvent()
object ResetClicked : PaymentEvent()
