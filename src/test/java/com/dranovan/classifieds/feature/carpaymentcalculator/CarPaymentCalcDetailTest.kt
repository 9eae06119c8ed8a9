/*
 * Starts CarPaymentCalcDetailActivity with a listing id, a price of "20000" and 10 percent down in
 * its intent, then types a rate and a percent down and presses calculate. With no term picked, the
 * payment stays hidden and the error text shows value_required. Once the 60-month term is picked
 * the payment is shown, and raising the price recomputes the down payment from the same percent.
 * Every input step idles the main looper for 200 ms so the screen's updates land before the next
 * read.
 */
package com.dranovan.classifieds.feature.carpaymentcalculator

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The car payment calculator opened for a car (no built screen starts it yet): the payment follows price, down payment, rate and term. */
@RunWith(HostRunner::class)
class CarPaymentCalcDetailTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun paymentFollowsTheInputs() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CarPaymentCalcDetailActivity::class.java)
            .putExtra("EXTRA_LISTING_ID", "3001").putExtra("EXTRA_VEHICLE_PRICE", "20000")
            .putExtra("EXTRA_PERCENT_DOWN", 10)
        val calc = Robolectric.buildActivity(CarPaymentCalcDetailActivity::class.java, intent).setup().get()
        fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        fun type(id: Int, text: String) { calc.findViewById<EditText>(id).setText(text); idle() }
        // Presses calculate, lets the update run, and returns the payment view so each call can
        // check either its visibility or its text.
        fun calculate(): TextView {
            calc.findViewById<View>(R.id.car_calc_calculate).performClick()
            idle()
            return calc.findViewById(R.id.car_calc_payment)
        }
        idle()
        // The price field is prefilled from the intent's EXTRA_VEHICLE_PRICE string.
        assertEquals("20000", calc.findViewById<EditText>(R.id.car_calc_price).text.toString())
        type(R.id.car_calc_rate, "6")
        type(R.id.car_calc_percent_down, "10")
        // No term yet: refused with the message
        assertEquals(View.GONE, calculate().visibility)
        assertEquals(calc.getString(R.string.value_required),
            calc.findViewById<TextView>(R.id.car_calc_errors).text.toString())

        val terms = calc.findViewById<RadioGroup>(R.id.car_calc_terms)
        // Term buttons are found by their tag, which is the number of months as text.
        terms.findViewWithTag<View>("60").performClick()
        idle()
        // 20,000 less 10% down, 6% over 60 months
        assertEquals("Monthly payment: $347.99", calculate().text.toString())
        type(R.id.car_calc_price, "25000")
        // Percent down stays at 10, so the down payment follows the new price: 10% of 25,000 is
        // 2500.0.
        assertTrue(calc.findViewById<TextView>(R.id.car_calc_down_payment).text.endsWith("2500.0"))
        // 22,500 is financed at the same rate and term: 22500 × 0.005 / (1 − 1.005^−60) ≈ 434.99.
        assertEquals("Monthly payment: $434.99", calculate().text.toString())
    }
}
