/*
 * Holds and edits the form of a car payment calculator detail screen: vehicle price, down payment
 * as a percent or a dollar amount, interest rate as a picked or custom value, and the chosen
 * payoff term. All data lives in one MutableStateFlow of CarPaymentCalcDetailScreenState. The
 * screen reads it through uiState and sends edits through handleIntent, which either updates the
 * state inline or passes the work to setDollarDown, setPercentDown or selectTerm. Each update
 * builds a whole new Data, Error or Calculated value, copying the listing, seller, dealer, year,
 * loan parameter and payoff fields and replacing only the edited parts of loanDetail. CalculateTap
 * and ClearCalculateTap move the state between Data and the Error or Calculated variants.
 */
package com.dranovan.classifieds.feature.carpaymentcalculator.viewmodels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import carloan.CarloanRepository
import carpaymentcalc.CarPaymentCalcDetailScreenState
import carpaymentcalc.CarPaymentCalcScreenIntent
import com.dranovan.classifieds.feature.carpaymentcalculator.data.models.CarPaymentCalcDetailInput
import com.dranovan.classifieds.feature.carpaymentcalculator.data.models.Ui
import financing.FinancingCalculator
import forms.CalculatedLoanTerms
import forms.TextField
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import loanoptions.DownPaymentType
import loanoptions.InterestRateType
import numbers.parseWholeNumber
import java.util.Locale

/**
 * Only calculator is declared as a property. savedStateHandle and carloanRepository are plain
 * constructor parameters, so they can be read only while the object is being built.
 */
class CarPaymentCalcDetailViewModel(
    savedStateHandle: SavedStateHandle,
    carloanRepository: CarloanRepository,
    private val calculator: FinancingCalculator
) : ViewModel() {

    /**
     * Starts as Loading with an empty loan detail. The down payment mode starts as PERCENT and the
     * interest mode as AVERAGE, and the dollar-down and custom-rate fields start at "0" so they
     * hold a number before any input. The other screen fields take the defaults that Loading
     * declares.
     */
    private val state = MutableStateFlow<CarPaymentCalcDetailScreenState>(
        CarPaymentCalcDetailScreenState.Loading(
            loanDetail = Ui.LoanDetail(
                vehiclePrice = TextField(),
                downPayment = TextField(),
                loanTerms = CalculatedLoanTerms(),
                downPaymentLabel = DownPaymentType.PERCENT,
                downPaymentPercent = TextField(),
                dollarDown = TextField(value = "0"),
                interestRateInput = 0.0f,
                calculatedInterestRate = InterestRateType.AVERAGE,
                interestRate = TextField(),
                customInterestRate = TextField(value = "0")
            )
        )
    )

    /**
     * combine over a single flow passes each value through unchanged, because states holds exactly
     * one element. stateIn keeps collecting until 5 seconds after the last subscriber leaves.
     */
    val uiState: StateFlow<CarPaymentCalcDetailScreenState> = combine(state.asStateFlow()) { states ->
        states.first()
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = state.value
    )

    /**
     * Property initializers and init run in declaration order, so uiState takes Loading as its
     * initialValue. This block then swaps Loading for a Data value that carries the same loan
     * detail and fields.
     */
    init {
        viewModelScope.launch {
            state.emit(
                CarPaymentCalcDetailScreenState.Data(
                    loanDetail = state.value.loanDetail,
                    listingId = state.value.listingId,
                    sellerId = state.value.sellerId,
                    isDealer = state.value.isDealer,
                    vehicleYear = state.value.vehicleYear,
                    carloanParameters = state.value.carloanParameters,
                    loanMonthlyPayoffs = state.value.loanMonthlyPayoffs
                )
            )
        }
    }

    /**
     * Stores the given text as the interest rate field, whatever the parameter name suggests. It
     * is called from selectTerm, SaveParameters and InterestRateChanged. When the interest mode
     * has ordinal 0, the text is also parsed into interestRateInput, which is the numeric rate.
     */
    fun setDollarDown(down: String?) {
        // Any ordinal other than 0 or 1 throws NoWhenBranchMatchedException, so a new
        // InterestRateType entry needs its own branch here.
        when (state.value.loanDetail.calculatedInterestRate.ordinal) {
            0 -> {
                state.update {
                    CarPaymentCalcDetailScreenState.Data(
                        loanDetail = state.value.loanDetail.copy(
                            interestRate = state.value.loanDetail.interestRate.copy(value = down),
                            // Strips currency formatting before parsing the rate
                            interestRateInput = if (down != null) {
                                // Examples: "Over 7.5" becomes 7.5f and "$1,299" becomes 1299f.
                                // Text that still fails to parse, such as "abc" or "", falls back
                                // to 0.0f, and so does null.
                                try {
                                    down.replace(",", "")
                                        .replace("$", "")
                                        .replace("Over ", "")
                                        .toFloat()
                                } catch (e: Exception) {
                                    0.0f
                                }
                            } else 0.0f
                        ),
                        listingId = state.value.listingId,
                        sellerId = state.value.sellerId,
                        isDealer = state.value.isDealer,
                        vehicleYear = state.value.vehicleYear,
                        carloanParameters = state.value.carloanParameters,
                        loanMonthlyPayoffs = state.value.loanMonthlyPayoffs
                    )
                }
            }

            // Ordinal 1 stores only the text. interestRateInput keeps whatever value the
            // custom-rate handlers last set.
            1 -> {
                state.update {
                    CarPaymentCalcDetailScreenState.Data(
                        loanDetail = state.value.loanDetail.copy(
                            interestRate = state.value.loanDetail.interestRate.copy(value = down)
                        ),
                        listingId = state.value.listingId,
                        sellerId = state.value.sellerId,
                        isDealer = state.value.isDealer,
                        vehicleYear = state.value.vehicleYear,
                        carloanParameters = state.value.carloanParameters,
                        loanMonthlyPayoffs = state.value.loanMonthlyPayoffs
                    )
                }
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Stores the typed percent and recomputes the down payment text as percent / 100 × price,
     * reading both values through parseWholeNumber. Example: price "20000" and percent "10" give
     * 10 / 100 × 20000 = 2000.0, stored as "2000.0".
     */
    fun setPercentDown(percent: String?) {
        state.update {
            // The price is parsed outside the try, so only an exception from the percent parse or
            // the arithmetic is turned into "Error".
            val price = parseWholeNumber(state.value.loanDetail.vehiclePrice.value).toFloat()
            val downPayment = try {
                (parseWholeNumber(percent) / 100.0f * price).toString()
            } catch (e: Exception) {
                "Error"
            }
            CarPaymentCalcDetailScreenState.Data(
                loanDetail = state.value.loanDetail.copy(
                    downPaymentPercent = state.value.loanDetail.downPaymentPercent.copy(value = percent),
                    downPayment = state.value.loanDetail.downPayment.copy(value = downPayment)
                ),
                listingId = state.value.listingId,
                sellerId = state.value.sellerId,
                isDealer = state.value.isDealer,
                vehicleYear = state.value.vehicleYear,
                carloanParameters = state.value.carloanParameters,
                loanMonthlyPayoffs = state.value.loanMonthlyPayoffs
            )
        }
    }

    /**
     * Marks the picked payoff option as selected, then uses the matching payoff entry to set the
     * interest rate text.
     */
    fun selectTerm(payoffTerm: Ui.PayoffOption) {
        state.update {
            CarPaymentCalcDetailScreenState.Data(
                loanDetail = state.value.loanDetail.copy(
                    loanTerms = it.loanDetail.loanTerms.copy(selectedOption = payoffTerm)
                ),
                listingId = state.value.listingId,
                sellerId = state.value.sellerId,
                isDealer = state.value.isDealer,
                vehicleYear = state.value.vehicleYear,
                carloanParameters = state.value.carloanParameters,
                loanMonthlyPayoffs = state.value.loanMonthlyPayoffs
            )
        }
        // Finds the entry whose monthly value, as a string, equals the option's monthTerm. With no
        // match, the interest rate is left as it is. On a match, down is scaled by 100 and
        // formatted to two decimals, so 0.065 becomes "6.50" and then 6.5f in interestRateInput
        // when the mode has ordinal 0.
        state.value.loanMonthlyPayoffs.firstOrNull {
            it.monthly.toString() == payoffTerm.monthTerm
        }
            ?.let { termItem ->
                setDollarDown(String.format(Locale.US, "%.2f", (termItem.down) * 100))
            }
    }

    /**
     * Single entry point for screen events. Every branch updates state straight away except
     * SaveParameters, whose update runs in a launched coroutine.
     */
    fun handleIntent(intent: CarPaymentCalcScreenIntent) {
        when (intent) {
            is CarPaymentCalcScreenIntent.SelectTerm -> selectTerm(intent.payoffTerm)

            is CarPaymentCalcScreenIntent.SaveParameters -> {
                // Reads from the handle carried by the intent. A missing string becomes "" and a
                // missing dealer flag becomes false. A missing numeric or enum value stays null,
                // so the update below keeps the current field.
                val handle = intent.savedStateHandle
                val vehiclePrice = handle.get<String>("EXTRA_VEHICLE_PRICE") ?: ""
                val monthTerm = handle.get<Int>("EXTRA_MONTH_TERM")
                val isDealer = handle.get<Boolean>("EXTRA_IS_DEALER") ?: false
                val listingId = handle.get<String>("EXTRA_LISTING_ID") ?: ""
                val sellerId = handle.get<String>("EXTRA_SELLER_ID") ?: ""
                val vehicleYear = handle.get<String>("EXTRA_VEHICLE_YEAR") ?: ""
                val percentDown = handle.get<Int>("EXTRA_PERCENT_DOWN")
                val dollarDown = handle.get<Int>("EXTRA_DOLLAR_DOWN")
                // Stored ordinals index the enum entries directly, so an index outside the entries
                // throws IndexOutOfBoundsException.
                val downType = handle.get<Int>("EXTRA_DOWN_TYPE")?.let { DownPaymentType.entries[it] }
                val customInterest = handle.get<Float>("EXTRA_CUSTOM_INTEREST")
                val interestType = handle.get<Int>("EXTRA_INTEREST_TYPE")?.let { InterestRateType.entries[it] }
                // The listing, seller, dealer and year fields are replaced even when their keys
                // were missing, while loan fields with null inputs keep their earlier values.
                viewModelScope.launch {
                    state.update {
                        CarPaymentCalcDetailScreenState.Data(
                            loanDetail = it.loanDetail.copy(
                                vehiclePrice = it.loanDetail.vehiclePrice.copy(value = vehiclePrice),
                                downPaymentLabel = downType ?: it.loanDetail.downPaymentLabel,
                                downPaymentPercent = it.loanDetail.downPaymentPercent.copy(
                                    value = percentDown?.toString() ?: it.loanDetail.downPaymentPercent.value
                                ),
                                dollarDown = it.loanDetail.dollarDown.copy(
                                    value = dollarDown?.toString() ?: it.loanDetail.dollarDown.value
                                ),
                                calculatedInterestRate = interestType ?: it.loanDetail.calculatedInterestRate,
                                customInterestRate = it.loanDetail.customInterestRate.copy(
                                    value = customInterest?.toString() ?: it.loanDetail.customInterestRate.value
                                )
                            ),
                            listingId = listingId,
                            sellerId = sellerId,
                            isDealer = isDealer,
                            vehicleYear = vehicleYear,
                            carloanParameters = it.carloanParameters,
                            loanMonthlyPayoffs = it.loanMonthlyPayoffs
                        )
                    }
                    // Runs after the update above, so it sees the restored state. When monthTerm
                    // is absent, each non-null string is compared with null and nothing matches.
                    // Locale.US keeps a dot as the decimal separator. A comma would be removed by
                    // setDollarDown's cleanup, turning "6,50" into 650.
                    state.value.loanMonthlyPayoffs.firstOrNull {
                        it.monthly.toString() == monthTerm?.toString()
                    }
                        ?.let { termItem ->
                            setDollarDown(String.format(Locale.US, "%.2f", (termItem.down) * 100))
                        }
                }
            }

            is CarPaymentCalcScreenIntent.VehiclePriceChanged -> {
                // In percent mode, the down payment follows the new price: price "25000" with
                // percent "20" gives 20 / 100 × 25000 = 5000.0. Integer.parseInt rejects commas,
                // blanks and decimals, so "25,000" or "" yields "Error". In any other mode, the
                // stored down payment is kept.
                val downPayment = if (state.value.loanDetail.downPaymentLabel == DownPaymentType.PERCENT) {
                    try {
                        val price = Integer.parseInt(intent.vehiclePrice).toFloat()
                        (Integer.parseInt(state.value.loanDetail.downPaymentPercent.value) / 100.0f * price).toString()
                    } catch (e: Exception) {
                        "Error"
                    }
                } else {
                    state.value.loanDetail.downPayment.value
                }
                state.update {
                    CarPaymentCalcDetailScreenState.Data(
                        loanDetail = state.value.loanDetail.copy(
                            vehiclePrice = it.loanDetail.vehiclePrice.copy(value = intent.vehiclePrice),
                            downPayment = it.loanDetail.downPayment.copy(value = downPayment)
                        ),
                        listingId = state.value.listingId,
                        sellerId = state.value.sellerId,
                        isDealer = state.value.isDealer,
                        vehicleYear = state.value.vehicleYear,
                        carloanParameters = state.value.carloanParameters,
                        loanMonthlyPayoffs = state.value.loanMonthlyPayoffs
                    )
                }
            }

            is CarPaymentCalcScreenIntent.DollarDownChanged ->
                state.update {
                    // The typed amount goes unchanged into both dollarDown and downPayment. The
                    // down payment mode does not change.
                    CarPaymentCalcDetailScreenState.Data(
                        loanDetail = state.value.loanDetail.copy(
                            dollarDown = state.value.loanDetail.dollarDown.copy(value = intent.dollarDown),
                            downPayment = state.value.loanDetail.downPayment.copy(value = intent.dollarDown)
                        ),
                        listingId = state.value.listingId,
                        sellerId = state.value.sellerId,
                        isDealer = state.value.isDealer,
                        vehicleYear = state.value.vehicleYear,
                        carloanParameters = state.value.carloanParameters,
                        loanMonthlyPayoffs = state.value.loanMonthlyPayoffs
                    )
                }

            is CarPaymentCalcScreenIntent.PercentDownChanged -> setPercentDown(intent.percentDown)

            is CarPaymentCalcScreenIntent.DownPaymentOptionChanged ->
                state.update {
                    // Switching mode recomputes downPayment from the matching source. Ordinal 0
                    // derives it from percent and price as setPercentDown does, and ordinal 1
                    // copies dollarDown. No try surrounds these parses.
                    val price = parseWholeNumber(state.value.loanDetail.vehiclePrice.value)
                    // Any ordinal other than 0 or 1 throws NoWhenBranchMatchedException.
                    val downPayment = when (intent.type.ordinal) {
                        0 -> (parseWholeNumber(state.value.loanDetail.downPaymentPercent.value) / 100.0f * price).toString()
                        1 -> state.value.loanDetail.dollarDown.value
                        else -> throw NoWhenBranchMatchedException()
                    }
                    CarPaymentCalcDetailScreenState.Data(
                        loanDetail = state.value.loanDetail.copy(
                            downPayment = state.value.loanDetail.downPayment.copy(value = downPayment),
                            downPaymentLabel = intent.type
                        ),
                        listingId = state.value.listingId,
                        sellerId = state.value.sellerId,
                        isDealer = state.value.isDealer,
                        vehicleYear = state.value.vehicleYear,
                        carloanParameters = state.value.carloanParameters,
                        loanMonthlyPayoffs = state.value.loanMonthlyPayoffs
                    )
                }

            is CarPaymentCalcScreenIntent.InterestRateChanged -> setDollarDown(intent.interest)

            is CarPaymentCalcScreenIntent.CustomInterestRateChanged ->
                state.update {
                    // Stores the custom rate text and parses it into interestRateInput with the
                    // same cleanup as setDollarDown, whichever interest mode is selected.
                    CarPaymentCalcDetailScreenState.Data(
                        loanDetail = state.value.loanDetail.copy(
                            customInterestRate = state.value.loanDetail.customInterestRate.copy(
                                value = intent.customInterest
                            ),
                            interestRateInput = if (intent.customInterest != null) {
                                try {
                                    intent.customInterest.replace(",", "")
                                        .replace("$", "")
                                        .replace("Over ", "")
                                        .toFloat()
                                } catch (e: Exception) {
                                    0.0f
                                }
                            } else 0.0f
                        ),
                        listingId = state.value.listingId,
                        sellerId = state.value.sellerId,
                        isDealer = state.value.isDealer,
                        vehicleYear = state.value.vehicleYear,
                        carloanParameters = state.value.carloanParameters,
                        loanMonthlyPayoffs = state.value.loanMonthlyPayoffs
                    )
                }

            is CarPaymentCalcScreenIntent.InterestRateOptionChanged ->
                state.update {
                    // Switching the interest mode reloads interestRateInput from the field that
                    // belongs to the new mode: ordinal 0 uses interestRate and ordinal 1 uses
                    // customInterestRate. For example, custom "5.9" gives 5.9f, and an unparseable
                    // or null value gives 0.0f.
                    val interest = when (intent.type.ordinal) {
                        0 -> state.value.loanDetail.interestRate.value
                        1 -> state.value.loanDetail.customInterestRate.value
                        else -> throw NoWhenBranchMatchedException()
                    }
                    CarPaymentCalcDetailScreenState.Data(
                        loanDetail = state.value.loanDetail.copy(
                            interestRateInput = if (interest != null) {
                                try {
                                    interest.replace(",", "")
                                        .replace("$", "")
                                        .replace("Over ", "")
                                        .toFloat()
                                } catch (e: Exception) {
                                    0.0f
                                }
                            } else 0.0f,
                            calculatedInterestRate = intent.type
                        ),
                        listingId = state.value.listingId,
                        sellerId = state.value.sellerId,
                        isDealer = state.value.isDealer,
                        vehicleYear = state.value.vehicleYear,
                        carloanParameters = state.value.carloanParameters,
                        loanMonthlyPayoffs = state.value.loanMonthlyPayoffs
                    )
                }

            // Validation collects errors first. With any error the state becomes Error, carrying
            // message ids. Otherwise it becomes Calculated, which only copies the current fields;
            // this branch computes no figures.
            CarPaymentCalcScreenIntent.CalculateTap -> {
                val input = state.value.loanDetail
                val errors = ArrayList<CarPaymentCalcDetailInput.ValidationError>()
                // This is the only validation made here.
                if (!input.hasRequiredFields()) {
                    errors.add(CarPaymentCalcDetailInput.ValidationError.ERROR_REQUIRED_MISSING)
                }
                // A separate copy, so the error loop can replace it without touching the stored
                // state.
                var loanDetail = state.value.loanDetail.copy()
                // Each error may adjust the loan detail. The one error kind returns an unchanged
                // copy.
                for (error in errors) {
                    loanDetail = when (error) {
                        CarPaymentCalcDetailInput.ValidationError.ERROR_REQUIRED_MISSING -> loanDetail.copy()
                    }
                }
                // String resource ids of the messages to show for each error
                val errorMessages = ArrayList<Int>()
                // Both whens are expressions over the enum with no else. Adding a ValidationError
                // entry therefore stops compilation until each when has a branch for it.
                for (error in errors) {
                    errorMessages.add(
                        when (error) {
                            CarPaymentCalcDetailInput.ValidationError.ERROR_REQUIRED_MISSING -> 2131952814
                        }
                    )
                }
                // An empty list means validation passed.
                if (errorMessages.isNotEmpty()) {
                    state.update {
                        CarPaymentCalcDetailScreenState.Error(
                            loanDetail = loanDetail.copy(),
                            listingId = state.value.listingId,
                            sellerId = state.value.sellerId,
                            isDealer = state.value.isDealer,
                            vehicleYear = state.value.vehicleYear,
                            errors = errorMessages,
                            carloanParameters = state.value.carloanParameters,
                            loanMonthlyPayoffs = state.value.loanMonthlyPayoffs
                        )
                    }
                } else {
                    state.update {
                        CarPaymentCalcDetailScreenState.Calculated(
                            loanDetail = state.value.loanDetail.copy(),
                            listingId = state.value.listingId,
                            sellerId = state.value.sellerId,
                            isDealer = state.value.isDealer,
                            vehicleYear = state.value.vehicleYear,
                            carloanParameters = state.value.carloanParameters,
                            loanMonthlyPayoffs = state.value.loanMonthlyPayoffs
                        )
                    }
                }
            }

            CarPaymentCalcScreenIntent.ClearCalculateTap ->
                state.update {
                    // Only Error and Calculated fall back to Data with the same fields. Loading
                    // and Data are returned as they are, so clearing an editing screen changes
                    // nothing.
                    when (val current = state.value) {
                        is CarPaymentCalcDetailScreenState.Error,
                        is CarPaymentCalcDetailScreenState.Calculated ->
                            CarPaymentCalcDetailScreenState.Data(
                                loanDetail = state.value.loanDetail.copy(),
                                listingId = state.value.listingId,
                                sellerId = state.value.sellerId,
                                isDealer = state.value.isDealer,
                                vehicleYear = state.value.vehicleYear,
                                carloanParameters = state.value.carloanParameters,
                                loanMonthlyPayoffs = state.value.loanMonthlyPayoffs
                            )

                        else -> current
                    }
                }
        }
    }
}
