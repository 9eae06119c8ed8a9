/*
 * Flips a saved search's Display on Home switch twice and reads a freshly built home after each
 * flip. Its section must appear after the first flip and be gone after the second.
 */
package com.dranovan.classifieds.feature.customize.homegroups

import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage.texts
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.navigation.SavedScreens
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.ui.views.FormSwitch
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** A saved search's Display on Home switch adds its group to the home feed, and turning it off removes it. */
@RunWith(HostRunner::class)
class SavedSearchOnHomeTest {

    /**
     * Each call opens a new Saved Searches screen and taps its first switch, so two calls turn the
     * same search on and then off.
     */
    private fun toggleDisplayOnHome() =
        SavedScreens.savedSearches().findViewById<FormSwitch>(R.id.display_on_home_enable).switchInput.performClick()

    /**
     * A new home is built on each call, so the feed reflects the groups stored at that moment. Its
     * texts are read only once the loading text is gone.
     */
    private fun feed(): List<String> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitFor { home.getString(R.string.wait_loading) !in texts(home.findViewById(R.id.home_sections)) }
        return texts(home.findViewById(R.id.home_sections))
    }

    @Test
    fun theSwitchAddsAndRemovesTheSavedSearchsHomeGroup() {
        SavedScreens.signIn()
        toggleDisplayOnHome()
        val shown = feed()
        // Checks both the section's title and a listing inside it, so an empty section would fail.
        assertTrue(shown.toString(), "Bikes in Provo" in shown && "Mountain bike, 29 inch" in shown)

        toggleDisplayOnHome()
        val after = feed()
        assertFalse(after.toString(), "Bikes in Provo" in after)
    }
}
