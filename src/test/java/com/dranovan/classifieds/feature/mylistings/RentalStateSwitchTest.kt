package com.dranovan.classifieds.feature.mylistings

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.activity.PlaceAdFromHome.rowButton
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.dranovan.classifieds.feature.details.activities.ListingDetailActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.ui.views.ManualSwitch
import com.squareup.otto.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** My Listings' rental row: the row opens its page; its switch deactivates the rental on the back end (still so when My Listings opens again), then activates it. */
@RunWith(HostRunner::class)
class RentalStateSwitchTest {

    private val house = "House for rent, 4 bedrooms"

    /** The row's state and whether its switch is on, once the row shows. */
    private fun state(screen: MyListingsActivity): Pair<String, Boolean> {
        waitFor { rowButton(screen, house, R.id.rent_my_listings_state_switch)?.isShown == true }
        return (rowButton(screen, house, R.id.rent_my_listings_status_state) as TextView).text.toString() to
            (rowButton(screen, house, R.id.rent_my_listings_state_switch) as ManualSwitch).isChecked
    }

    @Test
    fun theSwitchDeactivatesThenActivatesTheRental() {
        var screen = PlaceAdFromHome.myListings(Vertical.RentalHomes)
        assertEquals("Active" to true, state(screen))
        rowButton(screen, house, R.id.listing_wrapper)!!.performClick()
        assertEquals(ListingDetailActivity::class.java.name, shadowOf(screen).nextStartedActivity?.component?.className)

        // Off: the back end keeps it inactive, as My Listings shows when opened again; on again activates it.
        rowButton(screen, house, R.id.rent_my_listings_state_switch)!!.performClick()
        waitFor { state(screen) == ("Inactive" to false) }
        assertEquals("Inactive" to false, state(PlaceAdFromHome.myListings(Vertical.RentalHomes).also { screen = it }))
        rowButton(screen, house, R.id.rent_my_listings_state_switch)!!.performClick()
        waitFor { state(screen) == ("Active" to true) }
        assertEquals("Active" to true, state(PlaceAdFromHome.myListings(Vertical.RentalHomes)))
    }
}

/** A finger's tap on the rental row's switch (down, then up) asks the back end once to deactivate the rental. */
@RunWith(HostRunner::class)
class RentalStateSwitchTapTest {

    @Test
    fun aTapOnTheSwitchSendsOneRequest() {
        val screen = PlaceAdFromHome.myListings(Vertical.RentalHomes)
        val house = "House for rent, 4 bedrooms"
        waitFor { rowButton(screen, house, R.id.rent_my_listings_state_switch)?.isShown == true }
        var requests = 0
        val counter = object {
            @Subscribe
            fun onRequest(request: RentalHomeRequestEvents.DeactivateListing) { requests++ }
        }
        ApiBus.register(counter)
        val switch = rowButton(screen, house, R.id.rent_my_listings_state_switch)!!
        val time = SystemClock.uptimeMillis()
        switch.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        switch.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        waitFor { (rowButton(screen, house, R.id.rent_my_listings_status_state) as TextView).text.toString() == "Inactive" }
        ApiBus.unregister(counter)
        assertEquals(1, requests)
        assertEquals("Inactive", (rowButton(screen, house, R.id.rent_my_listings_status_state) as TextView).text.toString())
    }
}
