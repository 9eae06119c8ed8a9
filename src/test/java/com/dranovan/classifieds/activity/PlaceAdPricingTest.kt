/*
 * Walks the jobs place-ad form through three prices read from its price header: the back end's
 * first quote, the quote after a promo code is applied, and the quote on an edit screen opened
 * from the member's own job. Each wait polls until the expected amount shows, so the exact check
 * after it reads the settled header.
 */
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
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Place an ad: the jobs form is priced by the back end, and a promo code re-prices it; an Edit of the member's own job costs nothing (no contract needed). */
@RunWith(HostRunner::class)
class PlaceAdPricingTest {

    @Test
    fun theBackEndPricesTheJobAPromoCodeLowersItAndAnEditOfTheMembersJobIsFree() {
        // The sign-in is handed to open as a lambda, so the form is reached as a signed-in member.
        val activity = PlaceAdFromHome.open(Vertical.Jobs) { PlaceAdFromHome.signIn("cara@realty.example", "agent321", "5004") }
        // Read fresh on every call, so each wait sees the header's current text.
        val header = { activity.findViewById<TextView>(R.id.price_header).text.toString() }
        PlaceAdFromHome.waitFor { header().contains("$99.00") }
        assertEquals("Job listings run for 60 days and cost $99.00.", header())

        activity.findViewById<TextInputView>(R.id.edit_promo_code).setText("FIRSTJOB")
        activity.findViewById<View>(R.id.button_apply_promo_code).performClick()
        PlaceAdFromHome.waitFor { header().contains("$49.50") }
        assertEquals("Job listings run for 60 days and cost $49.50.", header())

        val mine = PlaceAdFromHome.myListings(Vertical.Jobs) { "" }
        PlaceAdFromHome.waitFor { PlaceAdFromHome.rowButton(mine, "Leasing Agent", R.id.button_edit) != null }
        PlaceAdFromHome.rowButton(mine, "Leasing Agent", R.id.button_edit)!!.performClick()
        // The edit screen is built from the intent My Listings started when Edit was tapped;
        // nextStartedActivity takes that intent off the shadow's queue.
        val edit = Robolectric.buildActivity(PlaceAdActivity::class.java, shadowOf(mine).nextStartedActivity).setup().get()
        val editHeader = { edit.findViewById<TextView>(R.id.price_header).text.toString() }
        PlaceAdFromHome.waitFor { editHeader().contains("$0.00") }
        assertEquals("Job listings run for 60 days and cost $0.00.", editHeader())
        // At $0.00 the billing fields are hidden entirely, GONE rather than INVISIBLE.
        assertEquals(View.GONE, edit.findViewById<View>(R.id.billing_fields_wrapper).visibility)
    }
}
