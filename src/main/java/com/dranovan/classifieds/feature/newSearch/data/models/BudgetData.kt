/*
 * Plain holder for monthly payment, interest rate, loan term and down payment.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep

@Keep
data class BudgetData(
    val estimatedMonthlyPayment: Int,
    val interestRate: Double,
    val loanTerm: Int,
    val downPayment: Long,
)
