/*
 * Builds the results screen straight from an intent with the General vertical's ordinal and the
 * keyword "bike", taps its refine button and builds the refine screen from the intent that tap
 * started. It types a city, then a zip, into the same location box, checking the radius seek bar
 * each time. It then taps search and reads the stored location back from AppData. The stub back
 * end is started once for the class, before any activity is built.
 */
package com.dranovan.classifieds.feature.search.refine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.SeekBar
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage.until
import com.dranovan.classifieds.feature.search.srp.ResultsActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The results' refine screen picks a search location: a city takes no radius, a zip does and goes back to the results. */
@RunWith(HostRunner::class)
class LocationSearchViewTest {

    companion object {
        /**
         * JUnit runs this once before the class's first test, so the back end answers the app's
         * first requests.
         */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun aZipWithItsRadiusGoesBackToTheResults() {
        val results = Robolectric.buildActivity(ResultsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ResultsActivity::class.java)
                .putExtra("EXTRA_VERTICAL", Vertical.General.ordinal).putExtra("EXTRA_KEYWORD", "bike")).setup().get()
        until { results.findViewById<View>(R.id.button_refine) != null }
        results.findViewById<View>(R.id.button_refine).performClick()
        // The intent the results started for a result is taken and reused to build the refine
        // screen, so that screen gets exactly the extras the results sent.
        val refine = shadowOf(results).nextStartedActivityForResult
        assertEquals(RefineActivity::class.java.name, refine.intent.component?.className)
        val screen = Robolectric.buildActivity(RefineActivity::class.java, refine.intent).setup().get()
        until { screen.findViewById<View>(R.id.location_search_view) != null }
        val location = screen.findViewById<LocationSearchView>(R.id.location_search_view)
        val radius = location.findViewById<SeekBar>(R.id.view_container_search_location_radius_seek_bar)

        location.getTextEdit().setText("Provo, UT")
        assertFalse(radius.isEnabled)
        // The box is overwritten rather than cleared, so the next assertion checks that the seek
        // bar's enabled state follows the new text.
        location.getTextEdit().setText("84601")
        assertTrue(radius.isEnabled)
        screen.findViewById<View>(R.id.button_search).performClick()

        until { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The pick is read from the shared AppData, not from the result intent; either !! throws,
        // and fails the test, if no options or no location were stored.
        val picked = AppData.resultRefineOptions!!.searchLocation!!
        assertEquals("84601", picked.zip)
        // With a delta of 0.0, the stored radius must equal the view's radius exactly, once that
        // radius is converted to Double.
        assertEquals(location.getRadiusMiles().toDouble(), picked.radiusMiles, 0.0)
    }
}
