/*
 * Signs in, opens Saved Searches from the drawer, switches to the second vertical tab, and opens
 * alerts for the saved search listed there. The alert list must come to show a listing mentioning
 * Camry.
 */
package com.dranovan.classifieds.feature.alerts

import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.SavedSearchesActivity
import com.dranovan.classifieds.feature.navigation.SavedScreens
import com.dranovan.classifieds.feature.navigation.SavedScreens.screen
import com.dranovan.classifieds.feature.navigation.SavedScreens.started
import com.dranovan.classifieds.feature.navigation.SavedScreens.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.ui.views.VerticalTabs
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** A cars saved search's alerts list its match: the app asks cars alerts from page 1, and the back end counts them so. */
@RunWith(HostRunner::class)
class CarAlertsFirstPageTest {
    @Test
    fun aCarsSavedSearchsAlertsListItsMatch() {
        SavedScreens.signIn()
        val open = SavedScreens.fromDrawer(R.id.menu_button_saved_searches)
        val saved = Robolectric.buildActivity(SavedSearchesActivity::class.java, open).setup().get()
        // Tab index 1 is the second tab; the test then waits for Toyotas to appear on the screen.
        saved.findViewById<VerticalTabs>(R.id.vertical_tabs).tabLayout.getTabAt(1)!!.select()
        waitFor { "Toyotas" in screen(saved) }
        saved.findViewById<View>(R.id.button_alerts).performClick()
        // The alerts button must have started the alert list; a null here fails at the !! check.
        val alerts = started(saved, AlertListingsActivity::class.java)!!
        val list = Robolectric.buildActivity(AlertListingsActivity::class.java, alerts).setup().get()
        waitFor { screen(list).any { "Camry" in it } }
        // On failure, the message prints the whole screen text.
        assertTrue(screen(list).toString(), screen(list).any { "Camry" in it })
    }
}
