package forms

import com.dranovan.classifieds.feature.carpaymentcalculator.data.models.Ui

/** The loan term chosen on the car payment calculator (null until one is picked). */
data class CalculatedLoanTerms(val selectedOption: Ui.PayoffOption? = null)
