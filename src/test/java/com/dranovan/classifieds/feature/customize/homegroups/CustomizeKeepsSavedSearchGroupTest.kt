/*
 * Checks that a saved search put on home from the Saved Searches screen survives customise home's
 * save. The Display on Home switch is tapped, then the add-sections screen is reached through
 * customise home and closed with Done. A freshly built home must still list the Bikes in Provo
 * section.
 */
package com.dranovan.classifieds.feature.customize.homegroups

import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage.texts
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.navigation.SavedScreens
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.ui.views.FormSwitch
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** A saved search that the Saved Searches screen put on home stays there when customise home saves on the way to Add Sections. */
@RunWith(HostRunner::class)
class CustomizeKeepsSavedSearchGroupTest {

    @Test
    fun customiseHomeKeepsTheSavedSearchsHomeGroup() {
        SavedScreens.signIn()
        // findViewById returns the first matching switch, so this is the first listed saved
        // search. The click goes to its inner switchInput.
        SavedScreens.savedSearches().findViewById<FormSwitch>(R.id.display_on_home_enable).switchInput.performClick()
        val screen = CustomizeAddSectionTest.addSectionsScreen()
        screen.findViewById<View>(R.id.actionButton).performClick()
        // Home is built only after the add-sections screen has finished, so it reads the sections
        // saved on the way.
        waitFor { screen.isFinishing }

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val shown = { texts(home.findViewById(R.id.home_sections)) }
        waitFor { "Bikes in Provo" in shown() }
        assertTrue(shown().toString(), "Bikes in Provo" in shown())
    }
}
