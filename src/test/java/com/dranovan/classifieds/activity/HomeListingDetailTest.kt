/*
 * Starts at the home screen and selects the tab at index 2 to reach the results. It taps a home's
 * row by its address, then waits on the detail page for a text holding the square footage. That
 * line must end with the listed-age suffix. The SearchSteps helpers build each screen from the
 * intent it was started with. The stub server is started inside the test rather than in a class
 * setup.
 */
package com.dranovan.classifieds.activity

import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.details.activities.ListingDetailActivity
import com.dranovan.classifieds.feature.search.SearchSteps.started
import com.dranovan.classifieds.feature.search.SearchSteps.tapRow
import com.dranovan.classifieds.feature.search.SearchSteps.texts
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.feature.search.srp.ResultsActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/** A home opened from the Homes tab's results says when it was listed (2 days ago in the data). */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class HomeListingDetailTest {

    @Test
    fun aHomesPageSaysWhenItWasListed() {
        StubBackend.start()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The tab at index 2 must start ResultsActivity, since the next line builds that class
        // from the started intent.
        home.findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.select()
        val results = Robolectric.buildActivity(ResultsActivity::class.java, started(ResultsActivity::class.java)).setup().get()
        waitFor { texts(results.findViewById(R.id.list)).any { "$489,000" in it } }
        tapRow(results.findViewById(R.id.list), "123 E 400 S Salt Lake City, UT 84101")
        val page = Robolectric.buildActivity(ListingDetailActivity::class.java, started(ListingDetailActivity::class.java)).setup().get()
        val listed = { texts(page.window.decorView).filter { "2450 sqft" in it } }
        waitFor { listed().isNotEmpty() }
        // endsWith checks that the age is the final segment of the line, after the separator and
        // two spaces.
        assertTrue(listed().toString(), listed().any { it.endsWith("|  2 days ago") })
    }
}
