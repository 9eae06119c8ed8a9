package com.dranovan.classifieds.feature.navigation

import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.ResultsActivity
import com.dranovan.classifieds.feature.navigation.SavedScreens.screen
import com.dranovan.classifieds.feature.navigation.SavedScreens.waitFor
import com.dranovan.classifieds.host.HostRunner
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** Running a saved search opens its results on the older drawer screen, with only the matching listings. */
@RunWith(HostRunner::class)
class RunSavedSearchTest {
    @Test
    fun runningASavedSearchShowsItsResults() {
        SavedScreens.signIn()
        val saved = SavedScreens.savedSearches()
        saved.findViewById<View>(R.id.button_run_search).performClick()
        val open = SavedScreens.started(saved, ResultsActivity::class.java)!!
        val results = Robolectric.buildActivity(ResultsActivity::class.java, open).setup().get()
        waitFor { "Mountain bike, 29 inch" in screen(results) }
        assertTrue(screen(results).toString(), "Mountain bike, 29 inch" in screen(results))
        assertFalse(screen(results).toString(), "Oak dining table with six chairs" in screen(results))
    }
}
