package com.dranovan.classifieds.feature.navigation

import android.graphics.drawable.ColorDrawable
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.alerts.AlertListingsActivity
import com.dranovan.classifieds.feature.navigation.SavedScreens.screen
import com.dranovan.classifieds.feature.navigation.SavedScreens.started
import com.dranovan.classifieds.feature.navigation.SavedScreens.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.ui.views.FormSwitch
import com.dranovan.classifieds.ui.views.VerticalTabs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The account menu's Saved Searches: tapping a vertical's tab lists that vertical's saved searches;
 * a cars search's Alerts switch, with notifications allowed, stays on and shows its new alerts (the application's default channel).
 */
@RunWith(HostRunner::class)
class SavedSearchTabsTest {
    @Test
    fun theCarsTabListsTheMembersCarSearchesWhoseAlertsStayOn() {
        SavedScreens.signIn()
        val saved = SavedScreens.savedSearches()
        // its title, white as on every screen's own toolbar, stands on the primary bar, not on white
        val bar = saved.findViewById<Toolbar>(R.id.toolbar)
        assertEquals(listOf("My Saved Searches", saved.getColor(R.color.primary)), listOf(bar.title, (bar.background as? ColorDrawable)?.color))
        saved.findViewById<VerticalTabs>(R.id.vertical_tabs).tabLayout.getTabAt(1)!!.select()
        waitFor { "Toyotas" in screen(saved) }
        assertTrue(screen(saved).toString(), "Toyotas" in screen(saved))
        // The Classifieds list is replaced, not left under the Cars one.
        assertFalse(screen(saved).toString(), "Bikes in Provo" in screen(saved))

        // Toyotas' alerts are off; one car (the Camry) matched it since it was saved.
        saved.findViewById<FormSwitch>(R.id.alerts_enable).switchInput.performClick()
        val alerts = saved.findViewById<Button>(R.id.button_alerts)
        waitFor { alerts.isShown }
        assertTrue(saved.findViewById<FormSwitch>(R.id.alerts_enable).isChecked)
        assertTrue(alerts.isShown)
        assertEquals("1 New Alert", alerts.text.toString())
        alerts.performClick()
        assertEquals("1102", started(saved, AlertListingsActivity::class.java)!!.getStringExtra("EXTRA_SAVED_SEARCH_ID"))
    }
}
