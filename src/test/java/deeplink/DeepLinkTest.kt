/*
 * Runs sample links through DeepLink.parse with a fixed signed-out AppData and a fresh
 * SrpRepository. It checks the id, vertical, destination type, search filters and slugs of the
 * result, where null means the app leaves the link alone. As the cases show, a host such as jobs.
 * or autos. gives the vertical, and a host without one takes it from the vertical query parameter.
 */
package deeplink

import android.app.Application
import android.net.Uri
import appdata.AppData
import com.dranovan.classifieds.model.Vertical
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import srp.SrpRepository

/** How SplashActivity's links are read (DeepLink.parse): what opens in-app and with which extras. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeepLinkTest {
    /**
     * All three flags are false, so each case is parsed as for a signed-out user outside the
     * sandbox.
     */
    private val appData = object : AppData {
        override val brazeProductionEnabled = false
        override val loginStatus = false
        override val isSandbox = false
    }
    private val srp = SrpRepository()

    private fun parse(link: String) = runBlocking { DeepLink.parse(Uri.parse(link), appData, srp) }

    @Test
    fun listingLinksCarryTheIdAndTheSitesVertical() {
        val link = parse("https://jobs.classifieds.example/listing/4711")!!
        assertEquals("4711", link.id)
        assertEquals(Vertical.Jobs, link.vertical())
        assertEquals(DeepLinkType.Listing, link.destination.type)
    }

    @Test
    fun communityFloorPlanLinksNameTheirParent() {
        val link = parse("https://homes.classifieds.example/community/oak-park/floorplan/the-aspen")
        // A floorplan path gives a ChildSlugDeepLink: its id is the last segment and parentSlug is
        // the community segment. The community path alone gives a plain SlugDeepLink.
        assertTrue(link is ChildSlugDeepLink)
        assertEquals("the-aspen", link!!.id)
        assertEquals("oak-park", (link as ChildSlugDeepLink).parentSlug)
        assertTrue(parse("https://homes.classifieds.example/community/oak-park") is SlugDeepLink)
    }

    @Test
    fun appPlacesTakeTheVerticalFromTheQuery() {
        // The www host names no vertical, so Cars can only come from vertical=cars.
        val link = parse("https://www.classifieds.example/saved-searches?vertical=cars")!!
        assertEquals(DeepLinkType.SavedSearches, link.destination.type)
        assertEquals(Vertical.Cars, link.vertical())
        assertEquals(DeepLinkType.DoNotSellMyData, parse("classifieds://do-not-sell-my-data")!!.destination.type)
    }

    @Test
    fun searchLinksCarryFiltersOrSelectAll() {
        // Segments after search come as name/value pairs: keyword civic, zip 84101, miles 25. The
        // keyword also appears as the form item named "search" in refineOptions.
        val search = parse("https://autos.example/search/keyword/civic/zip/84101/miles/25")!!
        assertEquals("civic", search.keyword)
        assertEquals(Vertical.Cars, search.refineOptions!!.vertical)
        assertFalse(search.selectAll)
        assertEquals("civic", search.refineOptions!!.formItemValues.first { it.attributeName == "search" }.value)

        // A bare search path with no filters means select all and carries no refineOptions.
        val all = parse("https://marketplace.example/search")!!
        assertTrue(all.selectAll)
        assertNull(all.refineOptions)
    }

    @Test
    fun otherLinksAreLeftToOtherApps() {
        // An unknown host, an unknown path on a known host, and a mailto link all give null.
        assertNull(parse("https://www.youtube.com/watch?v=1"))
        assertNull(parse("https://marketplace.example/about-us"))
        assertNull(parse("mailto:help@classifieds.example"))
    }
}
