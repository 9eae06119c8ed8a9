package financing

import kotlin.math.pow

/** Monthly payment of an amortised loan. */
class FinancingCalculator {
    /** [principal] over [months] at [annualRatePercent] a year, compounded monthly; 0 when there is nothing to pay back. */
    fun monthlyPayment(principal: Double, annualRatePercent: Double, months: Int): Double {
        if (principal <= 0.0 || months <= 0) return 0.0
        val rate = annualRatePercent / 100.0 / 12.0
        if (rate == 0.0) return principal / months
        return principal * rate / (1 - (1 + rate).pow(-months))
    }
}
