package com.dranovan.classifieds.feature.search

import android.app.Activity
import android.view.View
import android.widget.SeekBar
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.categories.CategoryPage.fromDrawer
import com.dranovan.classifieds.feature.categories.CategoryPage.open
import com.dranovan.classifieds.feature.categories.CategoryPage.tap
import com.dranovan.classifieds.feature.categories.ServiceCategoryListActivity
import com.dranovan.classifieds.feature.search.SearchSteps.classifiedsResultsController
import com.dranovan.classifieds.feature.search.SearchSteps.openRefine
import com.dranovan.classifieds.feature.search.SearchSteps.texts
import com.dranovan.classifieds.feature.search.SearchSteps.titles
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.feature.search.refine.LocationSearchView
import com.dranovan.classifieds.feature.search.srp.ResultsActivity
import com.dranovan.classifieds.feature.search.srp.ServiceResultsActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Refine by location, in a device's order: the results screen stops while Refine is in front and gets Refine's
 * answer as it starts again; a zip with its radius leaves only the listings within that radius. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class RefineByLocationTest {

    @Test
    fun aZipAndRadiusLeaveTheListingsNearby() {
        StubBackend.start()
        val results = refineByZip(classifiedsResultsController(), 2, 25)

        val provo = setOf("Mountain bike, 29 inch", "Road bike wanted")
        waitFor { titles(results).toSet() == provo }
        assertEquals(provo, titles(results).toSet())
    }
}

/** The same for a services category's businesses: the refined search keeps the category it was handed. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class RefineServicesByLocationTest {

    companion object {
        /** Up before the app starts, as the server is: the start stores the services categories that Refine looks the category up in. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun aServicesCategoryKeepsItsCategory() {
        val categories = open(ServiceCategoryListActivity::class.java, fromDrawer(R.id.menu_button_services))
        val controller = Robolectric.buildActivity(ServiceResultsActivity::class.java, tap(categories, "Landscaping")).setup()
        // 50 miles around Provo reach Salt Lake City's plumber too; only the landscaper is of the category.
        val results = refineByZip(controller, 3, 50)

        val shown = { texts(results.findViewById<View>(R.id.list)).joinToString() }
        waitFor { "Canyon Lawn Care" in shown() }
        assertEquals(shown(), listOf(true, false), listOf("Canyon Lawn Care" in shown(), "Pine Valley Plumbing" in shown()))
    }
}

/** Refine's location: 84601 with the radius at [progress] ([miles] miles), searched with the results stopped. */
private fun <T : ResultsActivity> refineByZip(controller: ActivityController<T>, progress: Int, miles: Int): T {
    val results = controller.get()
    val (request, refine, form) = openRefine(results)
    controller.pause().stop()
    val location = form.findViewById<LocationSearchView>(R.id.location_search_view)
    location.getTextEdit().setText("84601")
    location.findViewById<SeekBar>(R.id.view_container_search_location_radius_seek_bar).progress = progress
    assertEquals(miles, location.getRadiusMiles())
    form.findViewById<View>(R.id.button_search).performClick()
    waitFor { refine.isFinishing }
    assertEquals(Activity.RESULT_OK, shadowOf(refine).resultCode)
    controller.restart()
    shadowOf(results).receiveResult(request, Activity.RESULT_OK, shadowOf(refine).resultIntent)
    controller.resume()
    return results
}
