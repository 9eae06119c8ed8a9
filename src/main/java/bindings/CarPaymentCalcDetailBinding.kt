/*
 * Pairs the calculator detail layout's root view with a new content holder.
 */
package bindings

import android.view.View
import widgets.CalcDetailContent

/** The views of layout/activity_car_payment_calc_detail. */
class CarPaymentCalcDetailBinding(val root: View) {
    val content = CalcDetailContent()
}
