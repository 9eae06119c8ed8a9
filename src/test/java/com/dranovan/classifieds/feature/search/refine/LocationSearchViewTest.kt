package com.dranovan.classifieds.feature.search.refine

import android.app.Application
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.SearchLocation
import com.dranovan.classifieds.model.Vertical
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The location form of the search screens: the radius snaps to its steps and only a zip allows one. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocationSearchViewTest {

    private fun form(vertical: Vertical): LocationSearchView {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        return LocationSearchView(activity, null).apply { setVertical(vertical) }
    }

    @Test
    fun aZipSearchSnapsItsRadiusUpToTheNextStep() {
        val view = form(Vertical.General)
        val location = SearchLocation().apply { zip = "84601"; radiusMiles = 30.0 }
        view.bindSearchLocation(location, null, null, null)
        assertEquals("84601", view.getLocationText())
        assertEquals(50, view.getRadiusMiles())
        assertEquals("50 miles", view.findViewById<TextView>(R.id.view_container_search_location_radius_text).text)
    }

    @Test
    fun aCityTakesNoRadius() {
        val view = form(Vertical.General)
        view.getTextEdit().setText("Provo, UT")
        val seekBar = view.findViewById<SeekBar>(R.id.view_container_search_location_radius_seek_bar)
        assertFalse(seekBar.isEnabled)
        // Back to the vertical's default radius.
        assertEquals(25, view.getRadiusMiles())
        view.getTextEdit().setText("84101")
        assertTrue(seekBar.isEnabled)
    }
}
