/*
 * Runs a loan payment calculator screen as a single state flow holding the input fields, a dialog
 * flag, the vertical and an ad block. It starts as InitialState with the price filled in from the
 * saved state, and init launches calculatePayment to attach the ad block. Input events replace the
 * state with EditingState, keep the ad block and close the dialog. CalculateClicked builds a homes
 * or other listing from the inputs. If price, rate and term are all positive numbers it stores the
 * formatted total; otherwise it flags those fields and may open the dialog. ClearClicked goes back
 * to InitialState.
 */
package com.dranovan.classifieds.feature.paymentcalculator

import ads.AdHelper
import ads.AdPage
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import appdata.AppData
import appdata.AppDataImpl
import calculator.PaymentCalculation
import forms.FormField
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import payment.AdBlock
import payment.CalculateClicked
import payment.ClearClicked
import payment.DownPaymentEntered
import payment.EditingState
import payment.HomesListing
import payment.InitialState
import payment.InsuranceEntered
import payment.OtherListing
import payment.PaymentEvent
import payment.PaymentInput
import payment.PaymentState
import payment.PriceEntered
import payment.PropertyTaxEntered
import payment.RateEntered
import payment.ResetClicked
import payment.TermEntered
import payment.TradeInEntered
import payment.ZipEntered
import validation.isInvalidPrice
import com.dranovan.classifieds.model.Vertical
import java.math.BigDecimal
import java.math.BigInteger
import java.text.Format
import java.text.NumberFormat
import java.util.Locale

/**
 * ViewModel for managing the state and logic of the payment calculator screen.
 *
 * It initializes with a vertical category and a base price taken from the saved state.
 * This ViewModel handles the input field changes and performs the payment calculation.
 *
 * @param adHelper Helper for ad-related operations.
 * @param savedStateHandle Used to retrieve arguments passed to the screen.
 * @param appData Provides application-level data.
 */
class CalculatePaymentViewModelCompose(
    private val adHelper: AdHelper,
    savedStateHandle: SavedStateHandle,
    private val appData: AppData
) : ViewModel() {

    /**
     * The saved-state integer indexes Vertical.entries. A missing value selects the first entry.
     */
    private val vertical = Vertical.entries[savedStateHandle.get<Int>("EXTRA_VERTICAL") ?: 0]

    /**
     * A missing initial price becomes the string "0.0". ClearClicked restores this value as well.
     */
    private val initialPrice = savedStateHandle.get<String>("EXTRA_INITIAL_PRICE") ?: 0.0.toString()

    private val mutableState = MutableStateFlow<PaymentState>(
        InitialState(
            input = PaymentInput(price = FormField(initialPrice)),
            dialog = false,
            vertical = vertical,
            adBlock = null
        )
    )

    /**
     * Exposes the mutable flow itself through its read-only type, so uiState.value is always the
     * same value as mutableState.value.
     */
    val uiState: StateFlow<PaymentState> = mutableState

    init {
        // The ad block is filled in asynchronously. Until then states carry a null adBlock, and
        // each event copies whatever adBlock is current at that moment.
        viewModelScope.launch { calculatePayment() }
    }

    fun handleEvent(event: PaymentEvent) {
        when (event) {
            is PriceEntered -> mutableState.update { state ->
                val price = event.value
                // Only the price is validated on every keystroke. The other fields get error flags
                // only after a failed calculate.
                EditingState(
                    input = state.input.copy(
                        price = state.input.price.copy(
                            value = price,
                            error = price.isInvalidPrice()
                        )
                    ),
                    dialog = false,
                    vertical = vertical,
                    adBlock = state.adBlock
                )
            }

            is RateEntered -> updateState { it.copy(rate = it.rate.copy(value = event.value)) }
            is TermEntered -> updateState { it.copy(term = it.term.copy(value = event.value)) }
            is ZipEntered -> mutableState.update { state ->
                EditingState(
                    input = state.input.copy(
                        zip = state.input.zip.copy(
                            value = event.value
                        )
                    ),
                    dialog = false,
                    vertical = vertical,
                    adBlock = state.adBlock
                )
            }
            is InsuranceEntered -> mutableState.update { state ->
                EditingState(
                    input = state.input.copy(
                        insurance = state.input.insurance.copy(
                            value = event.value
                        )
                    ),
                    dialog = false,
                    vertical = vertical,
                    adBlock = state.adBlock
                )
            }
            is PropertyTaxEntered -> mutableState.update { state ->
                EditingState(
                    input = state.input.copy(
                        propertyTax = state.input.propertyTax.copy(
                            value = event.value
                        )
                    ),
                    dialog = false,
                    vertical = vertical,
                    adBlock = state.adBlock
                )
            }
            is DownPaymentEntered -> mutableState.update { state ->
                EditingState(
                    input = state.input.copy(
                        downPayment = state.input.downPayment.copy(
                            value = event.value
                        )
                    ),
                    dialog = false,
                    vertical = vertical,
                    adBlock = state.adBlock
                )
            }
            is TradeInEntered -> mutableState.update { state ->
                EditingState(
                    input = state.input.copy(
                        tradeIn = state.input.tradeIn.copy(
                            value = event.value
                        )
                    ),
                    dialog = false,
                    vertical = vertical,
                    adBlock = state.adBlock
                )
            }

            CalculateClicked -> {
                // The snapshot is taken once, so the listing below is built from the input as it
                // stood when the click was handled.
                val input = uiState.value.input
                // Homes uses property tax, insurance and down payment. Every other vertical uses
                // trade-in instead, so fields the vertical does not use are ignored.
                val listing: PaymentCalculation = when (vertical) {
                    Vertical.Homes ->
                        HomesListing(
                            vertical,
                            input.price.value,
                            input.rate.value,
                            input.term.value,
                            input.zip.value,
                            input.propertyTax.value,
                            input.insurance.value,
                            input.downPayment.value
                        )

                    else ->
                        OtherListing(
                            vertical,
                            input.price.value,
                            input.rate.value,
                            input.term.value,
                            input.zip.value,
                            input.tradeIn.value
                        )
                }

                // All three must parse and be greater than zero. For example price "250000", rate
                // "6.5" and term "30" pass, while term "0" or rate "abc" goes to the else branch.
                if (PaymentCalculation.parseAmount(listing.price()) != null &&
                    PaymentCalculation.parseAmount(listing.price())!! > 0.0 &&
                    listing.rate().toDoubleOrNull() != null && listing.rate().toDoubleOrNull()!! > 0.0 &&
                    listing.term().toIntOrNull() != null && listing.term().toIntOrNull()!! > 0
                ) {
                    // Format the calculated total as US currency, falling back to zero when it can't be parsed.
                    val total = listing.total().toString()
                    // The US currency format prints a value such as 1234.5 as "$1,234.50".
                    val currencyFormat: Format = NumberFormat.getCurrencyInstance(Locale.US)
                    var amount: Number = BigInteger.ZERO
                    // Removes dollar signs and grouping commas so that a total already written as
                    // "$1,234.50" still parses as 1234.50.
                    val cleaned = total.replace("$", "").replace(",", "")
                    try {
                        // If parsing fails, amount keeps its zero default and the result shows as
                        // "$0.00".
                        amount = BigDecimal(cleaned)
                    } catch (e: NumberFormatException) {
                    }
                    val formatted = currencyFormat.format(amount)

                    // Only the formatted result changes. Field values and their existing error
                    // flags are copied unchanged.
                    mutableState.update { state ->
                        EditingState(
                            input = state.input.copy(formatted = formatted),
                            dialog = false,
                            vertical = vertical,
                            adBlock = state.adBlock
                        )
                    }
                } else {
                    // Recomputes error flags for the three fields the calculation needs. The other
                    // fields are left as they are.
                    mutableState.update { state ->
                        val current = state.input
                        val updatedPrice =
                            current.price.copy(error = current.price.value.isInvalidPrice())
                        // A null value, a non-numeric string or a value of zero or less all count
                        // as an error. For example "0" sets the rate error.
                        val rateValue = current.rate.value?.toDoubleOrNull()
                        val updatedRate = current.rate.copy(
                            error = rateValue == null || rateValue <= 0.0
                        )
                        val termValue = current.term.value?.toIntOrNull()
                        val updatedTerm = current.term.copy(
                            error = termValue == null || termValue <= 0
                        )

                        val validatedInput = current.copy(
                            price = updatedPrice,
                            rate = updatedRate,
                            term = updatedTerm
                        )

                        // The dialog opens if any required field is flagged or blank. A blank rate
                        // or term already fails parsing, so in practice the blank checks mostly
                        // repeat the error flags.
                        val dialog = validatedInput.price.error || validatedInput.rate.error ||
                            validatedInput.term.error || validatedInput.price.value.isBlank() ||
                            validatedInput.rate.value.isBlank() || validatedInput.term.value.isBlank()

                        EditingState(
                            input = validatedInput,
                            dialog = dialog,
                            vertical = vertical,
                            adBlock = state.adBlock
                        )
                    }
                }
            }

            // Discards every input and the previous result, but keeps the ad block so it does not
            // have to be rebuilt.
            ClearClicked ->
                mutableState.update { state ->
                    InitialState(
                        input = PaymentInput(price = FormField(initialPrice)),
                        dialog = false,
                        vertical = vertical,
                        adBlock = state.adBlock
                    )
                }

            // Keeps the input, closes the dialog and switches to EditingState. The when covers
            // only EditingState and InitialState, so these two kinds must be the only PaymentState
            // values the expression has to handle.
            ResetClicked -> mutableState.update { state ->
                when (state) {
                    is EditingState, is InitialState ->
                        EditingState(
                            input = state.input.copy(),
                            dialog = false,
                            vertical = vertical,
                            adBlock = state.adBlock?.copy()
                        )
                }
            }
        }
    }

    /**
     * Reads config and the current listing from the AppDataImpl cast. When there is no listing,
     * null details and location are passed. The ad unit id is resolved first because the request
     * builder takes it as an argument.
     */
    suspend fun calculatePayment() {
        val appData = appData as AppDataImpl

        val adUnitId = adHelper.getAdUnitId(
            vertical,
            appData.config,
            appData.listing?.details(),
            null
        )

        val adRequestBuilder = adHelper.buildAdRequest(
            null,
            vertical,
            appData.config,
            50,
            AdPage.CalcPay,
            appData.listing?.details(),
            -1,
            appData.listing?.location(),
            adUnitId,
            null
        )

        // Attaches the ad block to whichever of the two state kinds is current when loading
        // finishes, keeping all of its other values.
        mutableState.update { state ->
            when (state) {
                is EditingState -> state.copy(adBlock = AdBlock(adUnitId, adRequestBuilder, adHelper.adsEnabled))
                is InitialState -> state.copy(adBlock = AdBlock(adUnitId, adRequestBuilder, adHelper.adsEnabled))
            }
        }
    }

    /**
     * Shared by the rate and term events: applies the given input change and wraps the result in
     * EditingState with the dialog closed and the ad block carried over.
     */
    private fun updateState(function: (PaymentInput) -> PaymentInput) {
        mutableState.update { state ->
            EditingState(
                input = function(state.input),
                dialog = false,
                vertical = vertical,
                adBlock = state.adBlock
            )
        }
    }
}
