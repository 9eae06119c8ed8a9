package com.dranovan.classifieds.feature.checkout

import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.feature.pal.activities.PlaceListingCompletedActivity
import com.dranovan.classifieds.feature.rentals.ComposeNodes
import com.dranovan.classifieds.feature.search.SearchSteps.started
import com.dranovan.classifieds.host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** Check out with only the free listing: Next to the end, then Finish puts the ad live and opens the completed step. */
@RunWith(HostRunner::class)
class CheckoutFreeTest {

    @Test
    fun finishActivatesTheFreeListing() {
        val screen = toCheckout(PlaceAdFromHome.signIn()).requireActivity()
        val checkout = ComposeNodes(screen)
        checkout.waitFor { checkout.find(screen.getString(R.string.checkout_add)) != null }
        checkout.toggle()
        while (checkout.find(screen.getString(R.string.checkout_next)) != null) checkout.click(screen.getString(R.string.checkout_next))
        checkout.click(screen.getString(R.string.checkout_finish))
        PlaceAdFromHome.waitFor { screen.isFinishing }
        assertEquals(screen.intent.getStringExtra("listingId"), started(PlaceListingCompletedActivity::class.java).getStringExtra("listingId"))
    }
}
