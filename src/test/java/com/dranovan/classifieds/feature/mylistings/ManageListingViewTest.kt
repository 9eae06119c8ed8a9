/*
 * Opens My Listings for general listings, taps View on the oak table's row once it is visible, and
 * builds the detail activity from the recorded intent. The detail page must then show the
 * listing's description.
 */
package com.dranovan.classifieds.feature.mylistings

import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage.texts
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.feature.details.activities.ListingDetailActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** My Listings' View on one of the member's listings opens its detail page. */
@RunWith(HostRunner::class)
class ManageListingViewTest {


    @Test
    fun viewOpensTheListingsDetail() {
        val screen = PlaceAdFromHome.myListings(Vertical.General)
        val title = "Oak dining table with six chairs"
        val viewButton = { PlaceAdFromHome.rowButton(screen, title, R.id.button_view) }
        // Polls until the row's View button exists and is VISIBLE; a missing row gives null and
        // keeps the wait going.
        waitFor { viewButton()?.visibility == View.VISIBLE }
        viewButton()!!.performClick()

        // nextStartedActivity is null when nothing was started, and the safe call turns that into
        // a failed class-name match.
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(ListingDetailActivity::class.java.name, opened?.component?.className)
        val detail = Robolectric.buildActivity(ListingDetailActivity::class.java, opened).setup().get()
        val shown = { texts(detail.window.decorView) }
        // Searches the whole decor view, so text outside the content frame also counts.
        waitFor { "Solid oak, seats six, light wear." in shown() }
        assertTrue(shown().toString(), "Solid oak, seats six, light wear." in shown())
    }
}
