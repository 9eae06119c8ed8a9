/*
 * Builds a loan form whose fields depend on the listing's vertical, and hands the entered figures
 * to the view model for calculation. On creation it binds the found layout view to the view model,
 * reads the vertical ordinal and starting price from the intent, and shows either the Homes tax
 * and insurance fields or the trade-in field. Calculate turns the inputs' current text into a
 * mortgage or trade-in LoanPayment. Reset clears every input, then the view model. The companion
 * builds intents carrying the same two extras this activity reads.
 */
package com.dranovan.classifieds.feature.paymentcalculator

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil

import base.BaseActivity

import com.dranovan.classifieds.paymentcalculator.CalculatePaymentViewModel

import com.dranovan.classifieds.databinding.ActivityCalculatePaymentBinding

import androidx.lifecycle.ViewModelProvider

import analytics.AnalyticsTracker

import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.paymentcalculator.LoanPayment
import com.dranovan.classifieds.paymentcalculator.MortgageLoanPayment
import com.dranovan.classifieds.paymentcalculator.TradeInLoanPayment

class CalculatePaymentActivity : BaseActivity() {

    private val viewModel by viewModels<CalculatePaymentViewModel>()
    private var binding: ActivityCalculatePaymentBinding? = null

    lateinit var viewModelFactory: ViewModelProvider.Factory
    lateinit var analytics: AnalyticsTracker

    /**
     * Until onCreate reads the intent, vertical is the first declared constant.
     */
    init { vertical = Vertical.values()[DEFAULT_TYPE] }

    override val layoutResId: Int = 2131558436

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(2131951782)

        // Binds to a view already in the hierarchy rather than inflating one; every later binding
        // access is null-safe, so a missing binding silently leaves the form unwired.
        binding = DataBindingUtil.bind(findViewById<View>(2131362160))
        // Without a lifecycle owner, LiveData bound in the layout would not update the views.
        binding?.lifecycleOwner = this
        binding?.viewModel = viewModel

        // The extra is an ordinal; a missing extra gives 0, but an out-of-range value makes the
        // index below throw.
        val storedVertical = intent.getIntExtra("EXTRA_VERTICAL", DEFAULT_TYPE)
        vertical = Vertical.values()[storedVertical]
        val initialPrice = intent.getStringExtra("EXTRA_INITIAL_PRICE")
        binding?.price?.setText(initialPrice)

        // term label: Homes loans run in years, the others in months
        binding?.termLength?.setHint(getString(
                if (vertical == Vertical.Homes) 2131952872
                else 2131952883))

        // Chosen on the same Homes test as the hint, so label and suffix always agree.
        binding?.termLength?.setSuffix(
                getString(if (vertical == Vertical.Homes) 2131953754 else 2131952474))

        // Homes figure taxes and insurance into the payment; the other verticals a trade-in.
        val homesVisibility = if (vertical == Vertical.Homes) View.VISIBLE else View.GONE
        binding?.propertyTax?.visibility = homesVisibility
        binding?.hazardInsurance?.visibility = homesVisibility
        binding?.privateMortgageInsurance?.visibility = homesVisibility
        // The inverse of homesVisibility, so exactly one of the two field groups is shown.
        binding?.tradeInValue?.visibility = if (vertical == Vertical.Homes) View.GONE else View.VISIBLE

        // Unlike the other buttons, cancel also removes the task from recents.
        binding?.buttonCancel?.setOnClickListener { finishAndRemoveTask() }
        binding?.buttonCalculate?.setOnClickListener { refreshPayment() }
        binding?.buttonReset?.setOnClickListener { reset() }
    }

    /**
     * A fresh LoanPayment is built from the text on each click, so edits since the last
     * calculation are always used.
     */
    private fun refreshPayment() {
        viewModel.calculateTotal(loanPayment())
    }

    /**
     * All eight fields are cleared, hidden ones included; if binding is null only the view model
     * is reset.
     */
    private fun reset() {
        binding?.let {
            listOf(it.price, it.interestRate, it.termLength, it.downPayment, it.tradeInValue,
                it.propertyTax, it.hazardInsurance, it.privateMortgageInsurance).forEach { field -> field.clear() }
        }
        viewModel.reset()
    }

    /** The loan the inputs describe: a mortgage for Homes, a loan with a trade-in for the others. */
    private fun loanPayment(): LoanPayment {
        // Safe to assert here because refreshPayment is only reached from a listener that exists
        // only when binding was non-null.
        val b = binding!!
        // Missing text becomes an empty string, so the payment classes always receive strings and
        // do their own parsing.
        fun input(field: com.dranovan.classifieds.view.TextInputView) = field.text?.toString() ?: ""
        // Both branches share price, rate, term and down payment; Homes adds the three tax and
        // insurance fields, the others add trade-in value.
        return if (vertical == Vertical.Homes) {
            MortgageLoanPayment(vertical, input(b.price), input(b.interestRate), input(b.termLength), input(b.downPayment),
                input(b.propertyTax), input(b.hazardInsurance), input(b.privateMortgageInsurance))
        } else {
            TradeInLoanPayment(vertical, input(b.price), input(b.interestRate), input(b.termLength), input(b.downPayment),
                input(b.tradeInValue))
        }
    }

    companion object {
        /**
         * Used as an ordinal: 0 selects the first declared Vertical.
         */
        const val DEFAULT_TYPE = 0

        /** Opens the calculator (its current, Compose copy) for a listing of [vertical], the price filled in with [price]. */
        @JvmStatic
        fun getIntent(context: Context?, vertical: Vertical?, price: String?): Intent =
            Intent(context, com.dranovan.classifieds.feature.paymentcalculator.ui.CalculatePaymentActivityCompose::class.java)
                .putExtra("EXTRA_VERTICAL", (vertical ?: Vertical.values()[DEFAULT_TYPE]).ordinal)
                .putExtra("EXTRA_INITIAL_PRICE", price)
    }
}
