package com.dranovan.classifieds.paymentcalculator

import android.app.Application
import android.os.Looper
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Vertical
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The payment calculator's rules: the monthly figure follows the inputs, bad inputs are named. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CalculatePaymentViewModelTest {

    private fun calculate(payment: LoanPayment): CalculatePaymentViewModel.UIState {
        val viewModel = CalculatePaymentViewModel()
        viewModel.calculateTotal(payment)
        shadowOf(Looper.getMainLooper()).idle()
        return viewModel.uiState.value!!
    }

    @Test
    fun tradeInLowersTheFinancedAmountAndTermsAreMonths() {
        // 20,000 - 2,000 down - 3,000 trade-in = 15,000 at 6% over 60 months.
        val state = calculate(TradeInLoanPayment(Vertical.Cars, "20000", "6", "60", "2000", "3000"))
        assertEquals("$289.99", state.total)
    }

    @Test
    fun zeroAndMissingInputsAreErrors() {
        val state = calculate(TradeInLoanPayment(Vertical.Cars, "0", "4.5", "", "", ""))
        assertEquals("$0", state.total)
        assertTrue(state.hasPriceError)
        assertEquals(R.string.price_greater_than_zero, state.priceErrorMessage)
        assertFalse(state.hasInterestRateError)
        // A blank term is an error without a message; a zero one names the unit of its vertical.
        assertTrue(state.hasTermLengthError)
        assertNull(state.termLengthErrorMessage)
        assertEquals(R.string.years_loan_greater_than_zero,
            calculate(MortgageLoanPayment(Vertical.Homes, "1", "1", "0", "", "", "", "")).termLengthErrorMessage)
    }
}
