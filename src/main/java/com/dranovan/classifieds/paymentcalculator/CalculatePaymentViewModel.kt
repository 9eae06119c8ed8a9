/*
 * Turns a LoanPayment into screen state for a payment calculator. calculateTotal validates the
 * inputs and then either formats the monthly payment or builds per-field error flags and message
 * ids with a zero total, and posts the result to uiState. onError fires for any calculation that
 * ends with an error flag set. The constructor and reset post a zero total. Messages exist only
 * for values that parse but are at or below zero.
 */
package com.dranovan.classifieds.paymentcalculator

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dranovan.classifieds.R
import com.dranovan.classifieds.helper.FormatHelper
import com.dranovan.classifieds.helper.SingleLiveEvent
import com.dranovan.classifieds.model.Vertical
import kotlinx.coroutines.launch

class CalculatePaymentViewModel : ViewModel() {

    /**
     * Only written through postValue, so observers receive each new state later on the main
     * thread, not at once.
     */
    private val _uiState = MutableLiveData<UIState>()
    val uiState: LiveData<UIState>
        get() = _uiState

    /**
     * Called from calculateTotal whenever the built state has any error flag set.
     */
    val onError = SingleLiveEvent<Unit>()

    init {
        reset();
    }

    /**
     * Posts a state with every error flag false and a total formatted from 0.0.
     */
    fun reset() {
        val total = doubleToPriceString(0.0)
        _uiState.postValue(UIState(total))
    }

    fun calculateTotal(loanPayment: LoanPayment) {
        viewModelScope.launch {
            val uiState: UIState;
            // Checks run on the parsed values, so "$0" parses to 0.0 and fails the price check.
            if (loanPayment.isValid()) {
                val total = loanPayment.calculateMonthlyPayment()
                val formattedTotal = doubleToPriceString(total)

                uiState = UIState(
                    formattedTotal
                )
            } else {
                // Invalid input shows a zero total instead of a partial result.
                val formattedTotal = doubleToPriceString(0.0)

                // A flag can be true with a null message: for price input "abc", price is null, so
                // isPriceValid is false but getPriceErrorMessage returns null.
                val hasPriceError = !loanPayment.isPriceValid()
                val priceError = getPriceErrorMessage(loanPayment.price)
                val hasInterestRateError = !loanPayment.isInterestRateValid()
                val interestRateError =
                    getInterestRateErrorMessage(loanPayment.interestRate)
                val hasTermLengthError = !loanPayment.isTermLengthValid()
                val termLengthError = getTermLengthErrorMessage(
                    loanPayment.termLength,
                    loanPayment.vertical
                )

                uiState = UIState(
                    formattedTotal,
                    hasPriceError,
                    priceError,
                    hasInterestRateError,
                    interestRateError,
                    hasTermLengthError,
                    termLengthError
                )

            }

            // Runs before postValue, so the error event is raised before observers see the new
            // state.
            if (uiState.hasError) onError.call()

            _uiState.postValue(uiState)
        }

    }

    @StringRes
    internal fun getPriceErrorMessage(price: Double?): Int? =
        if (price != null && price <= 0) R.string.price_greater_than_zero else null

    @StringRes
    internal fun getInterestRateErrorMessage(interestRate: Double?): Int? =
        if (interestRate != null && interestRate <= 0) R.string.interest_rate_greater_than_zero else null

    @StringRes
    internal fun getTermLengthErrorMessage(termLength: Int?, vertical: Vertical): Int? =
        if (termLength != null && termLength <= 0) {
            // Homes uses its own term-length message; every other vertical shares one.
            if (vertical == Vertical.Homes) {
                R.string.years_loan_greater_than_zero
            } else {
                R.string.term_length_greater_than_zero
            }
        } else {
            null
        }


    data class UIState(
        val total: String,
        val hasPriceError: Boolean = false,
        @StringRes val priceErrorMessage: Int? = null,
        val hasInterestRateError: Boolean = false,
        @StringRes val interestRateErrorMessage: Int? = null,
        val hasTermLengthError: Boolean = false,
        @StringRes val termLengthErrorMessage: Int? = null
    ) {
        /**
         * Evaluated once, when the state is built, from the three flags.
         */
        val hasError = hasPriceError || hasInterestRateError || hasTermLengthError
    }

    /**
     * Formats the Double's toString text, so 0.0 is passed as "0.0".
     */
    internal fun doubleToPriceString(price: Double): String = FormatHelper.getPrice(price.toString(), true)!!
}
