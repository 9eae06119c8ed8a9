package com.dranovan.classifieds.feature.paymentcalculator

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.details.activities.ListingDetailActivity
import com.dranovan.classifieds.helper.ActivityHelper
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.CarListing
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A car listing's detail opens the payment calculator at the car's price; the payment follows the inputs. */
@RunWith(HostRunner::class)
class CarPaymentFromDetailTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun carDetailCalculatorFollowsDownPaymentAndTradeIn() {
        val results = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityHelper.openListingActivity(results, null, CarListing().apply { id = "3001" }, null, 0)
        val detail = Robolectric.buildActivity(ListingDetailActivity::class.java, shadowOf(results).nextStartedActivity).setup().get()
        val link = { detail.findViewById<View>(R.id.detail_link_calculate_payment) }
        var started: Intent? = null
        waitFor {
            link()?.takeIf { it.isShown }?.performClick()
            started = shadowOf(detail).nextStartedActivity
            started != null
        }
        assertEquals(CalculatePaymentActivity::class.java.name, started?.component?.className)

        val calc = Robolectric.buildActivity(CalculatePaymentActivity::class.java, started).setup().get()
        fun type(id: Int, text: String) = calc.findViewById<TextInputView>(id).setText(text)
        fun total(): String {
            calc.findViewById<View>(R.id.button_calculate).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return calc.findViewById<TextView>(R.id.total_text).text.toString()
        }
        // 19,995 less 1,995 down, 6% over 60 months
        type(R.id.interest_rate, "6")
        type(R.id.term_length, "60")
        type(R.id.down_payment, "1995")
        assertEquals("$347.99", total())
        type(R.id.trade_in_value, "3000")
        assertEquals("$289.99", total())
    }
}
