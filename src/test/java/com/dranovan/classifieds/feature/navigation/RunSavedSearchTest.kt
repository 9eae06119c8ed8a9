package com.dranovan.classifieds.feature.navigation

import android.view.View
import androidx.databinding.DataBindingUtil
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.ResultsActivity
import com.dranovan.classifieds.databinding.WithDrawerLayoutBinding
import com.dranovan.classifieds.feature.navigation.SavedScreens.screen
import com.dranovan.classifieds.feature.navigation.SavedScreens.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** Running a saved search opens the older results screen, its drawer bound, listing from the back end. */
@RunWith(HostRunner::class)
class RunSavedSearchTest {
    companion object {
        /** The back end is up when the app starts, so its categories are loaded before the search is converted. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun runningASavedSearchShowsItsResults() {
        SavedScreens.signIn()
        val saved = SavedScreens.savedSearches()
        saved.findViewById<View>(R.id.button_run_search).performClick()
        val open = SavedScreens.started(saved, ResultsActivity::class.java)!!
        val results = Robolectric.buildActivity(ResultsActivity::class.java, open).setup().get()
        waitFor { "Mountain bike, 29 inch" in screen(results) }
        assertTrue(screen(results).toString(), "Mountain bike, 29 inch" in screen(results))
        // Only the search's category (Sporting Goods, Bicycles) is listed.
        assertFalse(screen(results).toString(), "Oak dining table with six chairs" in screen(results))
        val drawer = results.findViewById<View>(R.id.drawer_layout)
        assertEquals(results.findViewById<View>(R.id.nav_view), DataBindingUtil.getBinding<WithDrawerLayoutBinding>(drawer)!!.navView)
    }
}
