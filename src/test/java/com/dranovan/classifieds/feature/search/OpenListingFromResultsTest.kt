/*
 * Follows a results row into its detail screen and from there to the seller's other ads. Each
 * screen is built by hand from the intent the previous one started. The title is awaited because
 * the detail screen loads its listing after setup. The more-ads tab is tapped over and over inside
 * the wait until it starts the other-listings screen. That screen is then built, and the test
 * waits until it shows titles.
 */
package com.dranovan.classifieds.feature.search

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.details.activities.ListingDetailActivity
import com.dranovan.classifieds.feature.search.SearchSteps.classifiedsResults
import com.dranovan.classifieds.feature.search.SearchSteps.started
import com.dranovan.classifieds.feature.search.SearchSteps.tapRow
import com.dranovan.classifieds.feature.search.SearchSteps.titles
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.feature.search.srp.OtherListingsActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A listing tapped in the results opens its detail, whose more-ads tab lists the seller's other ads. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class OpenListingFromResultsTest {

    @Test
    fun theTappedListingOpensAndItsSellersOtherAdsFollow() {
        StubBackend.start()
        val results = classifiedsResults()
        tapRow(results.findViewById(R.id.list), "Mountain bike, 29 inch")
        val open = started(ListingDetailActivity::class.java)
        val detail = Robolectric.buildActivity(ListingDetailActivity::class.java, open).setup().get()
        waitFor { detail.findViewById<TextView>(R.id.title)?.text?.toString() == "Mountain bike, 29 inch" }
        assertEquals("Mountain bike, 29 inch", detail.findViewById<TextView>(R.id.title).text.toString())

        // Assigned inside the wait lambda, so the last intent seen outlives the loop and can be
        // asserted on and used to build the next screen.
        var more: Intent? = null
        // the tab opens the list once the seller's other ads have come
        waitFor {
            // Each pass taps again and takes the next started intent. A pass with no intent, or
            // with an intent for another screen, keeps waiting.
            detail.findViewById<View>(R.id.details_tab_more_ads).performClick()
            more = shadowOf(detail).nextStartedActivity
            more?.component?.className == OtherListingsActivity::class.java.name
        }
        assertEquals(OtherListingsActivity::class.java.name, more?.component?.className)
        val other = Robolectric.buildActivity(OtherListingsActivity::class.java, more).setup().get()
        waitFor { titles(other).isNotEmpty() }
        assertEquals(listOf("Road bike wanted"), titles(other))
    }
}
