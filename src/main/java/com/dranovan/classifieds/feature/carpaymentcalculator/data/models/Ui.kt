package com.dranovan.classifieds.feature.carpaymentcalculator.data.models

import forms.CalculatedLoanTerms
import forms.TextField
import loanoptions.DownPaymentType
import loanoptions.InterestRateType

/** What the car payment calculator shows. */
object Ui {
    /** A loan term to pick, in months ("60"). */
    data class PayoffOption(val monthTerm: String)

    /** The average rate ([down], a fraction: 0.0599) for loans of [monthly] months. */
    data class MonthlyPayoff(val monthly: Int, val down: Double)

    /** The calculator's inputs; [downPayment] and [interestRateInput] are what the payment uses. */
    data class LoanDetail(
        val vehiclePrice: TextField,
        val downPayment: TextField,
        val loanTerms: CalculatedLoanTerms,
        val downPaymentLabel: DownPaymentType,
        val downPaymentPercent: TextField,
        val dollarDown: TextField,
        val interestRateInput: Float,
        val calculatedInterestRate: InterestRateType,
        val interestRate: TextField,
        val customInterestRate: TextField
    ) : CarPaymentCalcDetailInput {
        /** A price, a down payment that is a number, a rate above 0 and a term. */
        override fun hasRequiredFields(): Boolean =
            !vehiclePrice.value.isNullOrBlank() && downPayment.value?.toFloatOrNull() != null &&
                interestRateInput > 0f && loanTerms.selectedOption != null
    }
}
