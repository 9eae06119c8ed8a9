package com.dranovan.classifieds.feature.search

import android.app.Activity
import android.view.View
import android.widget.SeekBar
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.search.SearchSteps.classifiedsResultsController
import com.dranovan.classifieds.feature.search.SearchSteps.openRefine
import com.dranovan.classifieds.feature.search.SearchSteps.titles
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.feature.search.refine.LocationSearchView
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Refine by location, in a device's order: the results screen stops while Refine is in front and gets Refine's
 * answer as it starts again; a zip with its radius leaves only the listings within that radius. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class RefineByLocationTest {

    @Test
    fun aZipAndRadiusLeaveTheListingsNearby() {
        StubBackend.start()
        val controller = classifiedsResultsController()
        val results = controller.get()
        val (request, refine, form) = openRefine(results)
        controller.pause().stop()
        val location = form.findViewById<LocationSearchView>(R.id.location_search_view)
        location.getTextEdit().setText("84601")
        location.findViewById<SeekBar>(R.id.view_container_search_location_radius_seek_bar).progress = 2
        assertEquals(25, location.getRadiusMiles())
        form.findViewById<View>(R.id.button_search).performClick()
        waitFor { refine.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(refine).resultCode)
        controller.restart()
        shadowOf(results).receiveResult(request, Activity.RESULT_OK, shadowOf(refine).resultIntent)
        controller.resume()

        val provo = setOf("Mountain bike, 29 inch", "Road bike wanted")
        waitFor { titles(results).toSet() == provo }
        assertEquals(provo, titles(results).toSet())
    }
}
