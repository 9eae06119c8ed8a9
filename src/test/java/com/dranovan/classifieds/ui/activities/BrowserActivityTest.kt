/*
 * Follows a community listing from its detail page through the move-in-ready homes list to the
 * in-app browser, and checks the tour URL it loads. Each screen is built from the intent the
 * previous one started. The stub back end supplies the data, and the helper lays screens out so
 * their lists bind rows.
 */
package com.dranovan.classifieds.ui.activities

import android.app.Activity
import android.view.View
import android.webkit.WebView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage
import com.dranovan.classifieds.feature.details.activities.ListingDetailActivity
import com.dranovan.classifieds.feature.search.srp.MoveInReadyListingsActivity
import com.dranovan.classifieds.helper.ActivityHelper
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.CommunityListing
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A community's move-in-ready home with a virtual tour: its Tour button loads the tour in the in-app browser. */
@RunWith(HostRunner::class)
class BrowserActivityTest {

    /**
     * The stub back end starts once for the whole class.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    /** Lays the screen out so that its list binds its rows. */
    private fun laidOut(activity: Activity): View = activity.window.decorView.apply {
        // Exact size measures make the window lay out fully, so list rows are bound and become
        // findable.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    @Test
    fun theTourButtonOpensTheTourPage() {
        val results = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A plain Activity launches the listing with only an id and slug and is flagged for extra
        // population. The detail page therefore has to load the rest, including the name awaited
        // next.
        ActivityHelper.openListingActivity(results, null, CommunityListing().apply { id = "9001"; slug = "sunset-ridge"; setNeedsExtraPopulate(true) }, null, 0)
        val detail = Robolectric.buildActivity(ListingDetailActivity::class.java, shadowOf(results).nextStartedActivity).setup().get()
        DetailPage.until { "Sunset Ridge" in DetailPage.texts(laidOut(detail)) }
        // The "more ads" tab of a community opens its move-in-ready homes.
        detail.findViewById<View>(R.id.details_tab_more_ads).performClick()
        val homes = Robolectric.buildActivity(MoveInReadyListingsActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        // The screen is laid out again on each poll, because rows appear only after the data
        // arrives and a layout pass runs.
        DetailPage.until { laidOut(homes).findViewById<View>(R.id.button_srp_tour)?.isShown == true }

        homes.findViewById<View>(R.id.button_srp_tour).performClick()
        val tour = shadowOf(homes).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, tour.component?.className)
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, tour).setup().get()
        // The browser's WebView is expected to load the tour's own URL directly.
        assertEquals("https://tours.example.com/9201", shadowOf(browser.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
