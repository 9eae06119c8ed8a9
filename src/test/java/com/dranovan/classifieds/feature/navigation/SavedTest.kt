/*
 * Signs in, sets home's bottom navigation to the Saved item, follows the SavedActivity intent that
 * home starts, and checks that the favorited bike is listed while the dining table is not.
 */
package com.dranovan.classifieds.feature.navigation

import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.navigation.SavedScreens.screen
import com.dranovan.classifieds.feature.navigation.SavedScreens.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** Home's Saved tab (its default vertical, General) shows the signed-in member's favourites, from the back end. */
@RunWith(HostRunner::class)
class SavedTest {
    @Test
    fun theSavedTabOfHomeShowsTheMembersFavorites() {
        SavedScreens.signIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Setting the selected item goes through the same listener a tap does, which is what makes
        // home start the Saved screen.
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_saved
        val open = SavedScreens.started(home, SavedActivity::class.java)!!

        val saved = Robolectric.buildActivity(SavedActivity::class.java, open).setup().get()
        waitFor { "Mountain bike, 29 inch" in screen(saved) }
        assertTrue(screen(saved).toString(), "Mountain bike, 29 inch" in screen(saved))
        // Shows the tab lists favourites only, not every listing.
        assertFalse("Oak dining table with six chairs" in screen(saved))
    }
}
