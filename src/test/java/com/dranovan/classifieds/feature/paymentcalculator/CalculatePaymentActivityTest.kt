package com.dranovan.classifieds.feature.paymentcalculator

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import appcontext.AppContextProvider
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The payment calculator as a listing's detail screen opens it: the monthly figure follows what is typed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CalculatePaymentActivityTest {

    @Before
    fun appStart() {
        // What the application does at start, until the real one builds.
        AppContextProvider.init(RuntimeEnvironment.getApplication())
    }

    private fun open(vertical: Vertical, price: String) = Robolectric.buildActivity(
        CalculatePaymentActivity::class.java,
        CalculatePaymentActivity.getIntent(RuntimeEnvironment.getApplication(), vertical, price)
    ).setup().get()

    private fun CalculatePaymentActivity.type(id: Int, text: String) = findViewById<TextInputView>(id).setText(text)

    private fun CalculatePaymentActivity.calculate(): String {
        findViewById<View>(R.id.button_calculate).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return findViewById<TextView>(R.id.total_text).text.toString()
    }

    @Test
    fun homeLoanPaymentFollowsTheInputs() {
        val activity = open(Vertical.Homes, "200000")
        assertEquals("200000", activity.findViewById<TextInputView>(R.id.price).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.trade_in_value).visibility)
        activity.type(R.id.interest_rate, "6")
        activity.type(R.id.term_length, "30")
        activity.type(R.id.down_payment, "40000")
        activity.type(R.id.property_tax, "2400")
        activity.type(R.id.hazard_insurance, "1200")
        activity.type(R.id.private_mortgage_insurance, "50")
        assertEquals("$1,309.28", activity.calculate())

        activity.type(R.id.down_payment, "0")
        assertEquals("$1,549.10", activity.calculate())
    }

    @Test
    fun aMissingRateIsMarkedAndTheTotalStaysZero() {
        val activity = open(Vertical.Cars, "20000")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.trade_in_value).visibility)
        activity.type(R.id.interest_rate, "0")
        activity.type(R.id.term_length, "60")
        assertEquals("$0", activity.calculate())
        assertEquals(activity.getString(R.string.interest_rate_greater_than_zero),
            activity.findViewById<TextInputView>(R.id.interest_rate).errorText.text.toString())
    }
}
