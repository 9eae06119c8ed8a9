package com.dranovan.classifieds.feature.paymentcalculator

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.details.activities.ListingDetailActivity
import com.dranovan.classifieds.helper.ActivityHelper
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.CarListing
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.feature.paymentcalculator.ui.CalculatePaymentActivityCompose
import com.dranovan.classifieds.feature.rentals.ComposeNodes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.compose.ui.semantics.SemanticsProperties
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A car listing's detail opens the payment calculator (the Compose copy) at the car's price; the payment follows the inputs. */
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
    fun carDetailCalculatorFollowsTheTradeIn() {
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
        assertEquals(CalculatePaymentActivityCompose::class.java.name, started?.component?.className)

        val calc = Robolectric.buildActivity(CalculatePaymentActivityCompose::class.java, started).setup().get()
        val screen = ComposeNodes(calc)
        fun total(): String? {
            screen.click("Calculate")
            return screen.texts().firstOrNull { it.startsWith("Monthly payment") }
        }
        // No rate or term yet: refused, the rate marked wrong
        assertEquals(null, total())
        assertTrue(screen.find("Interest rate (%)")!!.config.contains(SemanticsProperties.Error))
        // 19,995 less 1,995 traded in, 6% over 60 months
        screen.type("Interest rate (%)", "6")
        screen.type("Term length", "60")
        screen.type("Trade-in value", "1995")
        assertEquals("Monthly payment: $347.99", total())
        screen.type("Trade-in value", "4995")
        assertEquals("Monthly payment: $289.99", total())
    }
}
