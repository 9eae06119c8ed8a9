package com.dranovan.classifieds.activity

import android.view.View
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** Place an ad: the jobs form is priced by the back end, and a promo code re-prices it. */
@RunWith(HostRunner::class)
class PlaceAdPricingTest {

    @Test
    fun theBackEndPricesTheJobAndAPromoCodeLowersIt() {
        val activity = PlaceAdFromHome.open(Vertical.Jobs)
        val header = { activity.findViewById<TextView>(R.id.price_header).text.toString() }
        PlaceAdFromHome.waitFor { header().contains("$99.00") }
        assertEquals("Job listings run for 60 days and cost $99.00.", header())

        activity.findViewById<TextInputView>(R.id.edit_promo_code).setText("FIRSTJOB")
        activity.findViewById<View>(R.id.button_apply_promo_code).performClick()
        PlaceAdFromHome.waitFor { header().contains("$49.50") }
        assertEquals("Job listings run for 60 days and cost $49.50.", header())
    }
}
