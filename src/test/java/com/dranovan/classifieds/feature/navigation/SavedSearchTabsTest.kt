package com.dranovan.classifieds.feature.navigation

import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.navigation.SavedScreens.screen
import com.dranovan.classifieds.feature.navigation.SavedScreens.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.ui.views.VerticalTabs
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The account menu's Saved Searches: tapping a vertical's tab lists that vertical's saved searches. */
@RunWith(HostRunner::class)
class SavedSearchTabsTest {
    @Test
    fun tappingTheCarsTabListsTheMembersCarSearchesInstead() {
        SavedScreens.signIn()
        val saved = SavedScreens.savedSearches()
        saved.findViewById<VerticalTabs>(R.id.vertical_tabs).tabLayout.getTabAt(1)!!.select()
        waitFor { "Toyotas" in screen(saved) }
        assertTrue(screen(saved).toString(), "Toyotas" in screen(saved))
        // The Classifieds list is replaced, not left under the Cars one.
        assertFalse(screen(saved).toString(), "Bikes in Provo" in screen(saved))
    }
}
