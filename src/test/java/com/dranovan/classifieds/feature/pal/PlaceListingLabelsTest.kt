/*
 * Checks in turn, under one sign-in, that three screens show readable words. The first is the
 * title of the rentals form's minimum lease length picker. The second is a row on the homes form
 * that starts with "State: ". The third is a checkout page reached by turning the selection on and
 * pressing Next twice.
 */
package com.dranovan.classifieds.feature.pal

import android.view.View
import checkoutstate.CheckoutContent
import checkoutstate.Next
import checkoutstate.SelectionChanged
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.feature.checkout.toCheckout
import com.dranovan.classifieds.feature.fieldselection.FieldValueRangeSelectActivity
import com.dranovan.classifieds.feature.rentals.ComposeNodes
import com.dranovan.classifieds.fragment.PlaceAdRentalHomesFragment
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Placing an ad shows words, not keys: the lease-length picker's title, the homes form's state row, checkout's days page. */
@RunWith(HostRunner::class)
class PlaceListingLabelsTest {

    companion object {
        /** Up before the app starts, as the server is: the app's start stores the rentals' base options the picker names its title by. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun pickersFormsAndCheckoutShowTheirWords() {
        val backEnd = PlaceAdFromHome.signIn()
        // The Homes vertical opens first; For Rent switches it to the rental homes form, and the
        // test waits for that fragment before pressing the lease button.
        val rental = PlaceAdFromHome.open(Vertical.Homes)
        rental.findViewById<View>(R.id.button_for_rent).performClick()
        PlaceAdFromHome.waitFor { rental.supportFragmentManager.findFragmentByTag("TAG_PLACE_AD_FRAGMENT") is PlaceAdRentalHomesFragment }
        rental.findViewById<View>(R.id.min_lease_length_button).performClick()
        // Robolectric records startActivity without launching it, so the picker is built from the
        // intent that was recorded.
        val pick = shadowOf(rental).nextStartedActivity
        val picker = Robolectric.buildActivity(FieldValueRangeSelectActivity::class.java, pick).setup().get()
        // The title can arrive after setup, so the test waits for it before the assert.
        PlaceAdFromHome.waitFor { picker.supportActionBar?.title == "Lease Length" }
        assertEquals("Lease Length", picker.supportActionBar?.title)

        // This opens a separate homes screen through the homes form helper; only its activity is
        // used, to read the texts on the form.
        val homes = ComposeNodes(openHomes().first)
        assertTrue(homes.texts().toString(), homes.texts().any { it.startsWith("State: ") })

        val checkout = toCheckout(backEnd)
        val model = checkout.getViewModel()
        PlaceAdFromHome.waitFor { model.stateFlow.value is CheckoutContent }
        // The selection is turned on before the two Next presses, and the text that is asserted
        // confirms the flow reached the days page.
        model.onCheckoutAction(SelectionChanged(true))
        model.onCheckoutAction(Next)
        model.onCheckoutAction(Next)
        val page = ComposeNodes(checkout.requireActivity())
        assertTrue(page.texts().toString(), page.waitFor { "Pick the days to feature it." in page.texts() })
    }
}
