/*
 * Computes an amortized monthly loan payment where a trade-in value, like the down payment, lowers
 * the financed amount, with any null input counted as zero.
 */
package com.dranovan.classifieds.paymentcalculator

import com.dranovan.classifieds.model.Vertical
import kotlin.math.pow
import kotlin.math.round

data class TradeInLoanPayment(
    override val vertical: Vertical,
    override val priceInput: String,
    override val interestRateInput: String,
    override val termLengthInput: String,
    override val downPaymentInput: String,
    val tradeInValueInput: String
) : LoanPayment(vertical, priceInput, interestRateInput, termLengthInput, downPaymentInput) {
    override fun calculateMonthlyPayment(): Double {
        // Unlike the mortgage case, the term is used directly as the month count and is not
        // multiplied by 12.
        val loanMonths = (termLength ?: 0).toDouble()
        val loanRate = interestRate?.div(12)?.div(100) ?: 0.0
        val multiplier = loanRate * (1 + loanRate).pow(loanMonths) / ((1 + loanRate).pow(loanMonths) - 1)

        val loanPrincipal = (price ?: 0.0) - (downPayment ?: 0.0) - (tradeInValue?: 0.0)
        // The result is rounded to cents.
        return round(multiplier * loanPrincipal * 100.0) / 100.0
    }
    val tradeInValue: Double?
        get() = tradeInValueInput.currencyToDoubleOrNull()
}
