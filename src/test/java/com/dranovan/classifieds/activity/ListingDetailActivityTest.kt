/*
 * Searches the general vertical for a keyword, taps a result row and follows the detail pager.
 * Both rows are awaited before the tap. The click goes to the nearest ancestor with a listener.
 * Titles are then read from whichever pager fragment is resumed: first the tapped listing, then
 * the next result after the pager moves one item.
 */
package com.dranovan.classifieds.activity

import android.view.View
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import com.dranovan.classifieds.feature.details.activities.ListingDetailActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.content.Intent
import androidx.viewpager.widget.ViewPager
import com.dranovan.classifieds.feature.search.srp.ResultsActivity
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.activity.DetailPage.until

/**
 * A listing tapped in a result list opens the detail pager on it; its page asks the back end for
 * the listing and shows what comes back, and a swipe shows the next result.
 */
@RunWith(HostRunner::class)
class ListingDetailActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }


    @Test
    fun aResultOpensOnItsListingAndSwipesToTheNextResult() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ResultsActivity::class.java)
            .putExtra("EXTRA_VERTICAL", Vertical.General.ordinal)
            .putExtra("EXTRA_KEYWORD", "bike")
        val results = Robolectric.buildActivity(ResultsActivity::class.java, intent).setup().get()
        val row = { PlaceAdFromHome.find(results.findViewById(R.id.list), "Mountain bike, 29 inch") }
        // Both rows are awaited, not only the tapped one, so the next result is loaded when the
        // pager moves forward.
        until { row() != null && PlaceAdFromHome.find(results.findViewById(R.id.list), "Road bike wanted") != null }
        var tapped: View? = row()
        // The found view may not handle clicks itself, so the loop climbs parents to the first one
        // with a listener. The !! fails the test if there is none.
        while (tapped != null && !tapped.hasOnClickListeners()) tapped = tapped.parent as? View
        tapped!!.performClick()
        val detail = Robolectric.buildActivity(ListingDetailActivity::class.java, shadowOf(results).nextStartedActivity).setup().get()
        // The resumed fragment is the page on screen, so its title is the one shown. This is null
        // while no page is resumed or it has no title view.
        val shown = { detail.supportFragmentManager.fragments.firstOrNull { it.isResumed }?.view?.findViewById<TextView>(R.id.title)?.text?.toString() }
        until { shown() == "Mountain bike, 29 inch" }
        assertEquals("Mountain bike, 29 inch", shown())
        val page = { detail.supportFragmentManager.fragments.first { it.isResumed }.requireView() }
        // Read only after the title matched, so the ad number belongs to the same page.
        assertEquals("Ad #2002", page().findViewById<TextView>(R.id.ad_number).text.toString())
        val pager = detail.findViewById<ViewPager>(R.id.viewPager)
        // Moves the pager one page forward in code, as a swipe would, and the wait below lets the
        // new page load its listing.
        pager.currentItem = pager.currentItem + 1
        until { shown() == "Road bike wanted" }
        assertEquals("Road bike wanted", shown())
    }
}
