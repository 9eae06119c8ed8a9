/*
 * Opens the Manage screen of listing 2001 through manageOakTable, taps its View Analytics text and
 * builds the activity that tap requested. The analytics screen must then show 41 views and 0
 * favorites for this listing, and the same counts in a total line for however many listings the
 * member has. manageOakTable is internal, so other tests in the package reuse it.
 */
package com.dranovan.classifieds.feature.mylistings

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dranovan.classifieds.activity.DetailPage.texts
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.Vertical
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A listing's Manage screen opens its analytics: the member's listings and the listing's own views, from the back end. */
@RunWith(HostRunner::class)
class ListingAnalyticsTest {

    /**
     * Depth-first search for a TextView whose text matches exactly. The && runs performClick only
     * on a match, and any stops at the first click that returns true.
     */
    private fun tap(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text && view.performClick()
        is ViewGroup -> (0 until view.childCount).any { tap(view.getChildAt(it), text) }
        else -> false
    }

    @Test
    fun viewAnalyticsShowsTheListingsViews() {
        val manage = manageOakTable()
        val content = { manage.findViewById<View>(android.R.id.content) }
        waitFor { "View Analytics" in texts(content()) }
        assertTrue(tap(content(), "View Analytics"))

        // Robolectric records started intents instead of launching them, so the intent is taken
        // here and built into an activity by hand.
        val opened = shadowOf(manage).nextStartedActivity
        assertEquals(MyAnalyticsActivity::class.java.name, opened.component?.className)
        val analytics = Robolectric.buildActivity(MyAnalyticsActivity::class.java, opened).setup().get()
        val shown = { texts(analytics.findViewById(android.R.id.content)) }
        // The listing count is left as \d+ because it depends on what the member holds, but the
        // view total must equal this listing's 41.
        val totals = Regex("\\d+ listings: 41 views, 0 favorites")
        // Waits for both lines before asserting, and each assertion passes the shown texts as its
        // message.
        waitFor { "This listing: 41 views, 0 favorites" in shown() && shown().any { totals.matches(it) } }
        assertTrue(shown().toString(), "This listing: 41 views, 0 favorites" in shown())
        assertTrue(shown().toString(), shown().any { totals.matches(it) })
    }
}

/** My Listings (General), then the Manage screen of the oak table (2001) as a row's Manage button starts it
 * (fragment/MyListingsFragment): the listing and the store that holds it. */
internal fun manageOakTable(): ManageListingActivity {
    val screen = PlaceAdFromHome.myListings(Vertical.General)
    waitFor { "Oak dining table with six chairs" in texts(screen.findViewById(android.R.id.content)) }
    // Probes store ids 1 through 10,000 for the first store that holds listing 2001. first throws
    // NoSuchElementException if none does, which fails the test.
    val storeId = (1..10_000).first { AppData.getListingQueryStoreWithId(it)?.getListingById("2001") != null }
    val manageIntent = Intent(screen, ManageListingActivity::class.java)
        .putExtra("ARG_LISTING_ID", "2001").putExtra("ARG_QUERY_STORE_ID", storeId)
    return Robolectric.buildActivity(ManageListingActivity::class.java, manageIntent).setup().get()
}
