package com.dranovan.classifieds.feature.search.srp

import android.content.Intent
import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.SearchActivity
import com.dranovan.classifieds.feature.categories.CategoryPage.fromDrawer
import com.dranovan.classifieds.feature.categories.CategoryPage.open
import com.dranovan.classifieds.feature.categories.CategoryPage.tap
import com.dranovan.classifieds.feature.categories.ServiceCategoryListActivity
import com.dranovan.classifieds.feature.details.activities.ListingDetailActivity
import com.dranovan.classifieds.feature.search.SearchSteps.refine
import com.dranovan.classifieds.feature.search.SearchSteps.started
import com.dranovan.classifieds.feature.search.SearchSteps.tapRow
import com.dranovan.classifieds.feature.search.SearchSteps.texts
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/**
 * The services results that a services category opens list the businesses of that category, each with its
 * review count and its distance from the searched place, which its page shows too; Refine's star rows read as
 * its other rows and its Has Coupons leaves only those with a coupon; the older search screen shows neither stars nor boxes.
 */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class ServiceResultsTest {

    @Test
    fun aServiceCategoryListsItsBusinesses() {
        StubBackend.start()
        val categories = open(ServiceCategoryListActivity::class.java, fromDrawer(R.id.menu_button_services))
        val controller = Robolectric.buildActivity(ServiceResultsActivity::class.java, tap(categories, "Plumbing")).setup()
        val results = controller.get()
        val shown = { texts(results.findViewById<View>(R.id.list)).joinToString() }
        waitFor { "Pine Valley Plumbing" in shown() }
        assertTrue(texts(results.window.decorView).toString(), "Pine Valley Plumbing" in shown())
        assertFalse(shown(), "Canyon Lawn Care" in shown())
        // its two reviews in the data; the search is from the user's location (40.756444,-111.899716)
        assertTrue(shown(), "(2)" in shown() && "Distance from: 0.5 miles" in shown())
        tapRow(results.findViewById(R.id.list), "Pine Valley Plumbing")
        val page = Robolectric.buildActivity(ListingDetailActivity::class.java, started(ListingDetailActivity::class.java)).setup().get()
        waitFor { texts(page.window.decorView).any { "Distance from" in it } }
        assertTrue(texts(page.window.decorView).toString(), texts(page.window.decorView).any { it.endsWith("Distance from: 0.5 miles") })
        // the rating dots and count below the business's name, not over it
        assertTrue(page.findViewById<View>(R.id.star_ratings).top >= page.findViewById<View>(R.id.title).bottom)

        assertTrue(shown(), "Red Butte Rooter" in shown())
        refine(results, controller) { _, form ->
            // the star rows as high as the Sort row, each text as far inside its box as Sort's, a gap between rows
            val sort = form.findViewById<View>(R.id.sort_button)
            val stars = listOf(R.id.rating_one_star, R.id.rating_two_star, R.id.rating_three_star, R.id.rating_four_star).map { form.findViewById<View>(it) }
            assertEquals(List(4) { sort.height to sort.findViewById<View>(R.id.option_label).paddingLeft }, stars.map { it.height to it.paddingLeft })
            assertTrue(stars.zipWithNext().all { (above, below) -> below.top > above.bottom })
            form.findViewById<View>(R.id.has_coupons_button).performClick()
        }
        waitFor { "Pine Valley Plumbing" in shown() && "Red Butte Rooter" !in shown() }
        assertEquals(shown(), listOf(true, false), listOf("Pine Valley Plumbing" in shown(), "Red Butte Rooter" in shown()))

        // The older search screen on Services (as a favourites list's magnifier opens it) sends no rating nor features, so shows neither.
        val search = Robolectric.buildActivity(SearchActivity::class.java,
            Intent(results, SearchActivity::class.java).putExtra(SearchActivity.EXTRA_VERTICAL, Vertical.Services.ordinal)).setup().get()
        waitFor { search.supportFragmentManager.findFragmentByTag("refineFragment")?.view != null }
        val form = search.supportFragmentManager.findFragmentByTag("refineFragment")!!.requireView()
        assertEquals(listOf(false, false), listOf(R.id.rating_one_star, R.id.has_coupons_button).map { form.findViewById<View>(it).isShown })
    }
}
