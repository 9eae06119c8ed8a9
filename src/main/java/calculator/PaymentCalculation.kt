package calculator

/** A loan payment worked out from the calculator's inputs (as typed). */
interface PaymentCalculation {
    fun price(): String
    fun rate(): String
    fun term(): String
    /** The monthly payment. */
    fun total(): Double

    companion object {
        /** An amount as typed, "$" and "," left out ("$12,500.50" is 12500.5); null when it is no number. */
        fun parseAmount(text: String?): Double? = text?.replace("$", "")?.replace(",", "")?.toDoubleOrNull()
    }
}
