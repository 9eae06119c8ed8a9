/*
 * Computes a monthly mortgage payment: amortized principal and interest on price less down
 * payment, plus monthly shares of annual property tax and hazard insurance and a monthly mortgage
 * insurance amount, with any null input counted as zero.
 */
package com.dranovan.classifieds.paymentcalculator

import com.dranovan.classifieds.model.Vertical
import kotlin.math.pow
import kotlin.math.round

data class MortgageLoanPayment(
    override val vertical: Vertical,
    override val priceInput: String,
    override val interestRateInput: String,
    override val termLengthInput: String,
    override val downPaymentInput: String,
    val annualPropertyTaxInput: String,
    val annualHazardInsuranceInput: String,
    val monthlyPrivateMortgageInsuranceInput: String
) : LoanPayment(vertical, priceInput, interestRateInput, termLengthInput, downPaymentInput) {
    override fun calculateMonthlyPayment(): Double {
        // The term is taken in years here and turned into months, so 30 becomes 360.
        val loanMonths = ((termLength ?: 0) * 12).toDouble()
        // Turns an annual percent into a monthly fraction, so 6 becomes 0.005.
        val loanRate = interestRate?.div(12)?.div(100) ?: 0.0
        val multiplier = loanRate * (1 + loanRate).pow(loanMonths) / ((1 + loanRate).pow(loanMonths) - 1)

        val loanPrincipal = (price ?: 0.0) - (downPayment ?: 0.0)
        // Only principal and interest are rounded to cents; the tax and insurance shares added
        // later are not rounded again.
        val monthlyPrincipalAndInterest = round(multiplier * loanPrincipal * 100.0) / 100.0

        val monthlyPropertyTax = (annualPropertyTax ?: 0.0) / 12
        val monthlyHazardInsurance = (annualHazardInsurance ?: 0.0) / 12
        // This amount is already monthly, so it is added without dividing by 12.
        val monthlyPrivateMortgageInsurance = (monthlyPrivateMortgageInsurance ?: 0.0)

        return monthlyPrincipalAndInterest + monthlyPropertyTax + monthlyHazardInsurance + monthlyPrivateMortgageInsurance
    }

    val annualPropertyTax: Double?
        get() = annualPropertyTaxInput.currencyToDoubleOrNull()
    val annualHazardInsurance: Double?
        get() = annualHazardInsuranceInput.currencyToDoubleOrNull()
    val monthlyPrivateMortgageInsurance: Double?
        get() = monthlyPrivateMortgageInsuranceInput.currencyToDoubleOrNull()
}
