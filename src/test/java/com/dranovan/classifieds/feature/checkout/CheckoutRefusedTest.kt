/*
 * Reaches the last checkout section the same way the free test does, but signs in as a second
 * member before pressing Finish. The activation is therefore sent for a listing the current member
 * does not own. The back end's refusal text, built from the listing id, must then appear among the
 * screen's texts.
 */
package com.dranovan.classifieds.feature.checkout

import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.feature.rentals.ComposeNodes
import com.dranovan.classifieds.host.HostRunner
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Finish on a listing the back end refuses to put live (Ann's ad, Ben now signed in) shows the back end's message. */
@RunWith(HostRunner::class)
class CheckoutRefusedTest {

    @Test
    fun aRefusedActivationShowsTheBackEndsMessage() {
        val screen = toCheckout(PlaceAdFromHome.signIn()).requireActivity()
        val checkout = ComposeNodes(screen)
        checkout.waitFor { checkout.find(screen.getString(R.string.checkout_add)) != null }
        checkout.toggle()
        while (checkout.find(screen.getString(R.string.checkout_next)) != null) checkout.click(screen.getString(R.string.checkout_next))
        // Switching member after the sections are walked and before Finish means only the
        // activation request runs as the other member.
        PlaceAdFromHome.signIn("ben@example.com", "secret456", "5002")
        checkout.click(screen.getString(R.string.checkout_finish))
        // The expected text is the back end's own wording with this listing's id put in.
        val refused = "Listing ${screen.intent.getStringExtra("listingId")} belongs to another member"
        checkout.waitFor { refused in checkout.texts() }
        assertTrue(checkout.texts().toString(), refused in checkout.texts())
    }
}
