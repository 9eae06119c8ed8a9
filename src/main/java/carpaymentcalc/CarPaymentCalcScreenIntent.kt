/*
 * Lists the actions the calculator screen sends to its view model through handleIntent; each
 * carries the raw text or choice that changed.
 */
package carpaymentcalc

import androidx.lifecycle.SavedStateHandle
import com.dranovan.classifieds.feature.carpaymentcalculator.data.models.Ui
import loanoptions.DownPaymentType
import loanoptions.InterestRateType

/** What the car payment calculator's user does. */
sealed class CarPaymentCalcScreenIntent {
    /**
     * monthTerm is the month count as text, such as "60", taken from the tapped term button.
     */
    data class SelectTerm(val payoffTerm: Ui.PayoffOption) : CarPaymentCalcScreenIntent()
    /** The screen's arguments (the EXTRA_* of its intent) as the first inputs. */
    data class SaveParameters(val savedStateHandle: SavedStateHandle) : CarPaymentCalcScreenIntent()
    data class VehiclePriceChanged(val vehiclePrice: String) : CarPaymentCalcScreenIntent()
    /**
     * This parameter is nullable, but the fragment always passes the field's text as a non-null
     * string.
     */
    data class DollarDownChanged(val dollarDown: String?) : CarPaymentCalcScreenIntent()
    data class PercentDownChanged(val percentDown: String?) : CarPaymentCalcScreenIntent()
    data class DownPaymentOptionChanged(val type: DownPaymentType) : CarPaymentCalcScreenIntent()
    data class InterestRateChanged(val interest: String?) : CarPaymentCalcScreenIntent()
    data class CustomInterestRateChanged(val customInterest: String?) : CarPaymentCalcScreenIntent()
    data class InterestRateOptionChanged(val type: InterestRateType) : CarPaymentCalcScreenIntent()
    /**
     * Sent by the Calculate button.
     */
    object CalculateTap : CarPaymentCalcScreenIntent()
    /**
     * The fragment sends this before every text-field change intent.
     */
    object ClearCalculateTap : CarPaymentCalcScreenIntent()
}
