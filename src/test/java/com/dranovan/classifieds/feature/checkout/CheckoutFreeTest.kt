/*
 * Posts an ad through toCheckout, then drives the Compose checkout screen by its button texts. It
 * toggles the listing on, presses Next for as long as a Next button exists, and then presses
 * Finish. Once the checkout activity is finishing, the completed screen it started must carry the
 * same listingId and show the activated message first. The back end must also report the listing
 * as Active.
 */
package com.dranovan.classifieds.feature.checkout

import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.feature.pal.activities.PlaceListingCompletedActivity
import com.dranovan.classifieds.feature.rentals.ComposeNodes
import com.dranovan.classifieds.feature.search.SearchSteps.started
import com.dranovan.classifieds.host.HostRunner
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** Check out with only the free listing: Next to the end, then Finish puts the new ad (a stub until then) live and the completed step says so. */
@RunWith(HostRunner::class)
class CheckoutFreeTest {

    @Test
    fun finishActivatesTheFreeListing() {
        val backEnd = PlaceAdFromHome.signIn()
        val screen = toCheckout(backEnd).requireActivity()
        val checkout = ComposeNodes(screen)
        // The add button's text appearing means the products have loaded, so the toggle has
        // something to act on.
        checkout.waitFor { checkout.find(screen.getString(R.string.checkout_add)) != null }
        checkout.toggle()
        // Loops because the number of sections is not fixed here; it stops once no Next button is
        // found, and that is where Finish is pressed.
        while (checkout.find(screen.getString(R.string.checkout_next)) != null) checkout.click(screen.getString(R.string.checkout_next))
        checkout.click(screen.getString(R.string.checkout_finish))
        PlaceAdFromHome.waitFor { screen.isFinishing }
        val id = screen.intent.getStringExtra("listingId")
        val done = started(PlaceListingCompletedActivity::class.java)
        assertEquals(id, done.getStringExtra("listingId"))
        val completed = Robolectric.buildActivity(PlaceListingCompletedActivity::class.java, done).setup().get()
        assertEquals(completed.getString(R.string.pal_completed_activated), ComposeNodes(completed).texts().first())
        // Reads the listing straight from the stub server over HTTP, so the status checked is what
        // the back end stored, not what a screen shows.
        assertTrue(URL("$backEnd/classifieds/general/getListing?id=$id").readText().contains("\"status\":\"Active\""))
    }
}
