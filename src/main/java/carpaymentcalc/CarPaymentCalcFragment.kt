/*
 * Sends each user edit to the view model as a CarPaymentCalcScreenIntent, collects uiState, and
 * rewrites every view from each emitted state in render. Because render's own setText and check
 * calls would fire the text and radio listeners, the rendering flag makes those listeners ignore
 * changes made during a render; without it, each render would send intents back to the view model.
 * The fragment arguments are sent as the first inputs only on a first creation. The monthly
 * payment is computed here when the state is Calculated.
 */
package carpaymentcalc

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.lifecycleScope
import base.MembersInjection
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.carpaymentcalculator.data.models.Ui
import com.dranovan.classifieds.feature.carpaymentcalculator.viewmodels.CarPaymentCalcDetailViewModel
import di.ComponentViewModelFactory
import financing.FinancingCalculator
import kotlinx.coroutines.launch
import loanoptions.DownPaymentType
import loanoptions.InterestRateType
import numbers.parseWholeNumber
import search.SearchParams
import java.text.NumberFormat
import java.util.Locale

/**
 * The car payment calculator: price, down payment (percent or dollars), rate (average or custom)
 * and term; Calculate shows the monthly payment. Its arguments (EXTRA_*) are the first inputs.
 */
class CarPaymentCalcFragment : Fragment(R.layout.fragment_car_payment_calc) {

    /** The search the calculator was opened from (the car search screen's). */
    var searchParams: SearchParams? = null

    /**
     * This is resolved through the activity's application on every access, so it needs the
     * fragment to be attached.
     */
    private val component get() = MembersInjection.appComponent(requireActivity().application)
    val viewModel: CarPaymentCalcDetailViewModel by viewModels { ComponentViewModelFactory(component) }
    /**
     * True only while render runs; the listeners check it to tell user edits from render's own
     * updates.
     */
    private var rendering = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = arguments
        // Runs only without saved state, so the arguments are not sent again when the fragment is
        // recreated.
        if (savedInstanceState == null && args != null) {
            // Copies every argument key and value into a map that seeds the SavedStateHandle.
            val handle = SavedStateHandle(args.keySet().associateWith { args.get(it) })
            viewModel.handleIntent(CarPaymentCalcScreenIntent.SaveParameters(handle))
        }
        // For each edit, this helper sends ClearCalculateTap first and then the field's own change
        // intent.
        fun field(id: Int, change: (String) -> CarPaymentCalcScreenIntent) =
            view.findViewById<EditText>(id).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, a: Int, b: Int, c: Int) = Unit
                override fun onTextChanged(s: CharSequence?, a: Int, b: Int, c: Int) = Unit
                override fun afterTextChanged(s: Editable?) {
                    // Skips text set by render, which would otherwise be echoed back as a user
                    // change.
                    if (rendering) return
                    viewModel.handleIntent(CarPaymentCalcScreenIntent.ClearCalculateTap)
                    viewModel.handleIntent(change(s.toString()))
                }
            })
        field(R.id.car_calc_price) { CarPaymentCalcScreenIntent.VehiclePriceChanged(it) }
        field(R.id.car_calc_percent_down) { CarPaymentCalcScreenIntent.PercentDownChanged(it) }
        field(R.id.car_calc_dollar_down) { CarPaymentCalcScreenIntent.DollarDownChanged(it) }
        field(R.id.car_calc_rate) { CarPaymentCalcScreenIntent.InterestRateChanged(it) }
        field(R.id.car_calc_custom_rate) { CarPaymentCalcScreenIntent.CustomInterestRateChanged(it) }
        // Any checked id other than the percent button counts as DOLLAR.
        view.findViewById<RadioGroup>(R.id.car_calc_down_type).setOnCheckedChangeListener { _, id ->
            if (!rendering) viewModel.handleIntent(CarPaymentCalcScreenIntent.DownPaymentOptionChanged(
                if (id == R.id.car_calc_down_percent) DownPaymentType.PERCENT else DownPaymentType.DOLLAR))
        }
        view.findViewById<RadioGroup>(R.id.car_calc_rate_type).setOnCheckedChangeListener { _, id ->
            if (!rendering) viewModel.handleIntent(CarPaymentCalcScreenIntent.InterestRateOptionChanged(
                if (id == R.id.car_calc_rate_average) InterestRateType.AVERAGE else InterestRateType.CUSTOM))
        }
        // The term buttons are built in code from TERMS. Each gets a generated id, which
        // RadioGroup.check needs. Each is tagged with its month count as a string, so render can
        // find it by the selected monthTerm.
        val terms = view.findViewById<RadioGroup>(R.id.car_calc_terms)
        for (months in TERMS) {
            terms.addView(RadioButton(requireContext()).apply {
                id = View.generateViewId()
                tag = months.toString()
                text = getString(R.string.car_calc_term_months, months)
                // A click listener is used rather than a checked-change listener, because render's
                // programmatic check does not fire a click and so needs no rendering guard.
                setOnClickListener {
                    viewModel.handleIntent(CarPaymentCalcScreenIntent.SelectTerm(Ui.PayoffOption(months.toString())))
                }
            })
        }
        view.findViewById<View>(R.id.car_calc_calculate).setOnClickListener {
            viewModel.handleIntent(CarPaymentCalcScreenIntent.CalculateTap)
        }
        // Collection is tied to the view lifecycle, so it stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch { viewModel.uiState.collect { render(view, it) } }
    }

    private fun render(view: View, state: CarPaymentCalcDetailScreenState) {
        rendering = true
        val detail = state.loanDetail
        // Calls setText only when the text differs; null counts as "", so an unchanged field keeps
        // its cursor while the user types.
        fun show(id: Int, text: String?) = view.findViewById<EditText>(id).let {
            if (it.text.toString() != (text ?: "")) it.setText(text)
        }
        show(R.id.car_calc_price, detail.vehiclePrice.value)
        show(R.id.car_calc_percent_down, detail.downPaymentPercent.value)
        show(R.id.car_calc_dollar_down, detail.dollarDown.value)
        show(R.id.car_calc_rate, detail.interestRate.value)
        show(R.id.car_calc_custom_rate, detail.customInterestRate.value)
        val percent = detail.downPaymentLabel == DownPaymentType.PERCENT
        view.findViewById<RadioGroup>(R.id.car_calc_down_type)
            .check(if (percent) R.id.car_calc_down_percent else R.id.car_calc_down_dollar)
        view.findViewById<View>(R.id.car_calc_percent_down).isVisible = percent
        view.findViewById<View>(R.id.car_calc_dollar_down).isVisible = !percent
        val average = detail.calculatedInterestRate == InterestRateType.AVERAGE
        view.findViewById<RadioGroup>(R.id.car_calc_rate_type)
            .check(if (average) R.id.car_calc_rate_average else R.id.car_calc_rate_custom)
        view.findViewById<View>(R.id.car_calc_rate).isVisible = average
        view.findViewById<View>(R.id.car_calc_custom_rate).isVisible = !average
        val terms = view.findViewById<RadioGroup>(R.id.car_calc_terms)
        // When no button carries the selected term's tag, nothing is checked and any earlier check
        // stays.
        terms.findViewWithTag<RadioButton>(detail.loanTerms.selectedOption?.monthTerm)?.let { terms.check(it.id) }
        view.findViewById<TextView>(R.id.car_calc_down_payment).text =
            getString(R.string.car_calc_down_payment, detail.downPayment.value ?: "")
        val errors = view.findViewById<TextView>(R.id.car_calc_errors)
        // Error ids become one message per line. In the other states the text is null and the view
        // is hidden.
        errors.text = (state as? CarPaymentCalcDetailScreenState.Error)?.errors?.joinToString("\n") { getString(it) }
        errors.isVisible = state is CarPaymentCalcDetailScreenState.Error
        val payment = view.findViewById<TextView>(R.id.car_calc_payment)
        payment.isVisible = state is CarPaymentCalcDetailScreenState.Calculated
        if (state is CarPaymentCalcDetailScreenState.Calculated) {
            // A down payment that is not a number counts as 0. For example, if the price parses to
            // 25000 and the down payment is "5000", the principal is 20000.0.
            val principal = parseWholeNumber(detail.vehiclePrice.value) - (detail.downPayment.value?.toDoubleOrNull() ?: 0.0)
            // The term is 0 months when no term is selected or its text is not a whole number.
            val months = detail.loanTerms.selectedOption?.monthTerm?.toIntOrNull() ?: 0
            val monthly = MembersInjection.provide(component, FinancingCalculator::class.java)
                .monthlyPayment(principal, detail.interestRateInput.toDouble(), months)
            // Formatted as US currency; a monthly payment of 412.5 shows as "$412.50".
            payment.text = getString(R.string.car_calc_monthly_payment, NumberFormat.getCurrencyInstance(Locale.US).format(monthly))
        }
        // Reopens the listeners to user edits once every view reflects the state.
        rendering = false
    }

    companion object {
        /** The loan terms offered, in months. */
        val TERMS = listOf(36, 48, 60, 72, 84)
    }
}
