/*
 * Models each phase of the car payment calculator as one subclass, and every subclass carries the
 * same loan inputs, listing, seller and payoff fields. The fragment can therefore render any state
 * from the shared properties. It checks the concrete type only to show Error's messages or
 * Calculated's payment.
 */
package carpaymentcalc

import com.dranovan.classifieds.feature.carpaymentcalculator.data.models.CarPaymentInterestInfo
import com.dranovan.classifieds.feature.carpaymentcalculator.data.models.Ui

/** The car payment calculator: loading, editing (Data), refused (Error: message ids) or Calculated. */
sealed class CarPaymentCalcDetailScreenState {
    /**
     * The inputs as typed. The fragment writes these back into its text fields and radio groups on
     * every state.
     */
    abstract val loanDetail: Ui.LoanDetail
    abstract val listingId: String
    abstract val sellerId: String
    abstract val isDealer: Boolean
    abstract val vehicleYear: String
    /**
     * Nullable in every state.
     */
    abstract val carloanParameters: CarPaymentInterestInfo?
    abstract val loanMonthlyPayoffs: List<Ui.MonthlyPayoff>

    /**
     * All fields except loanDetail have defaults, so a Loading state can be built from the loan
     * inputs alone.
     */
    data class Loading(
        override val loanDetail: Ui.LoanDetail,
        override val listingId: String = "",
        override val sellerId: String = "",
        override val isDealer: Boolean = false,
        override val vehicleYear: String = "",
        override val carloanParameters: CarPaymentInterestInfo? = null,
        override val loanMonthlyPayoffs: List<Ui.MonthlyPayoff> = emptyList()
    ) : CarPaymentCalcDetailScreenState()

    data class Data(
        override val loanDetail: Ui.LoanDetail,
        override val listingId: String,
        override val sellerId: String,
        override val isDealer: Boolean,
        override val vehicleYear: String,
        override val carloanParameters: CarPaymentInterestInfo?,
        override val loanMonthlyPayoffs: List<Ui.MonthlyPayoff>
    ) : CarPaymentCalcDetailScreenState()

    /**
     * errors holds string resource ids. The fragment resolves each with getString, joins them one
     * per line, and shows them only while this state is current.
     */
    data class Error(
        override val loanDetail: Ui.LoanDetail,
        override val listingId: String,
        override val sellerId: String,
        override val isDealer: Boolean,
        override val vehicleYear: String,
        val errors: List<Int>,
        override val carloanParameters: CarPaymentInterestInfo?,
        override val loanMonthlyPayoffs: List<Ui.MonthlyPayoff>
    ) : CarPaymentCalcDetailScreenState()

    /**
     * This is the only state in which the fragment shows a monthly payment, which it computes
     * itself from loanDetail.
     */
    data class Calculated(
        override val loanDetail: Ui.LoanDetail,
        override val listingId: String,
        override val sellerId: String,
        override val isDealer: Boolean,
        override val vehicleYear: String,
        override val carloanParameters: CarPaymentInterestInfo?,
        override val loanMonthlyPayoffs: List<Ui.MonthlyPayoff>
    ) : CarPaymentCalcDetailScreenState()
}
