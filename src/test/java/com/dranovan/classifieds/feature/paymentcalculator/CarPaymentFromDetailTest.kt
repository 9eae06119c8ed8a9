/*
 * Starts the stub back end once for the class and opens car listing 3001's detail through
 * DetailPage.open. It passes a lambda that finds the calculate-payment link only while it is
 * shown, along with the Compose calculator class. total presses Calculate and returns the first
 * text starting with "Monthly payment", or null if no such text is shown.
 */
package com.dranovan.classifieds.feature.paymentcalculator

import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage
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

/** A car listing's detail opens the payment calculator (the Compose copy) at the car's price; the payment follows the inputs. */
@RunWith(HostRunner::class)
class CarPaymentFromDetailTest {

    companion object {
        /**
         * BeforeClass runs once before any test in this class, so one stub back end serves every
         * test here.
         */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun carDetailCalculatorFollowsTheTradeIn() {
        val calc = DetailPage.open(CarListing().apply { id = "3001" }, "Camry", { detail ->
            detail.findViewById<View>(R.id.detail_link_calculate_payment)?.takeIf { it.isShown }
        }, CalculatePaymentActivityCompose::class.java)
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
        // 18,000 × 0.005 / (1 − 1.005^−60) comes to 347.99.
        assertEquals("Monthly payment: $347.99", total())
        screen.type("Trade-in value", "4995")
        // A 4,995 trade-in leaves 15,000, and the payment scales down to 289.99.
        assertEquals("Monthly payment: $289.99", total())
    }
}
