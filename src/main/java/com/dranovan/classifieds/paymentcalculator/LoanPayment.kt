/*
 * Holds a loan form's raw text and parses it on demand, because each property getter re-parses its
 * string on every read and gives null when it is not a number. Currency fields have dollar signs
 * and commas stripped first. Each check requires a parsed value above zero, and isValid combines
 * price, interest rate and term length without checking downPayment. Subclasses supply
 * calculateMonthlyPayment.
 */
package com.dranovan.classifieds.paymentcalculator

import com.dranovan.classifieds.model.Vertical
import kotlin.text.replace
import kotlin.text.toDoubleOrNull
import kotlin.text.toIntOrNull

abstract class LoanPayment (
    open val vertical: Vertical,
    open val priceInput: String,
    open val interestRateInput: String,
    open val termLengthInput: String,
    open val downPaymentInput: String
){
    abstract fun calculateMonthlyPayment(): Double

    val price: Double?
        get() = currencyToDoubleOrNull(priceInput)
    val interestRate: Double?
        get() = interestRateInput.toDoubleOrNull()
    val termLength: Int?
        get() = termLengthInput.toIntOrNull()
    val downPayment: Double?
        get() = currencyToDoubleOrNull(downPaymentInput)

    fun isValid(): Boolean {
        return isPriceValid() && isInterestRateValid() && isTermLengthValid()
    }

    fun isPriceValid(): Boolean {
        val price = price
        return price != null && price > 0
    }

    fun isInterestRateValid(): Boolean {
        val interestRate = interestRate
        return interestRate != null && interestRate > 0
    }

    fun isTermLengthValid(): Boolean {
        val termLength = termLength
        return termLength != null && termLength > 0
    }

    /**
     * "$1,250.50" becomes "1250.50" and parses to 1250.5, while an empty string gives null.
     */
    fun currencyToDoubleOrNull(value: String): Double? = value.replace("$", "").replace(",", "").toDoubleOrNull()

    /** The same, as the subclasses read their own inputs. */
    @JvmName("inputToDoubleOrNull")
    protected fun String.currencyToDoubleOrNull(): Double? = currencyToDoubleOrNull(this)
}
