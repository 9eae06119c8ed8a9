package com.dranovan.classifieds.feature.customize.homegroups

import android.content.Intent
import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage.texts
import com.dranovan.classifieds.activity.PlaceAdFromHome.find
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.feature.customize.additems.CustomizeAddItemsActivity
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest
import com.dranovan.classifieds.feature.navigation.SavedScreens
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.SavedSearch
import com.dranovan.classifieds.model.Vertical
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import preferences.UserPreferencesDao

/** Customise home's add-section row (from home's account menu) opens the add-sections screen; a ticked group shows on home after Done, a saved search's under its name. */
@RunWith(HostRunner::class)
class CustomizeAddSectionTest {

    @Test
    fun aGroupTickedOnTheAddSectionsScreenShowsOnHome() {
        SavedScreens.signIn()
        // Two homes searches saved on the device, as the create form stores them (the server keeps none for homes).
        UserPreferencesDao().insertOrUpdate(SavedSearch().apply { id = "homes-1"; name = "Homes in Provo"; vertical = Vertical.Homes })
        UserPreferencesDao().insertOrUpdate(SavedSearch().apply { id = "homes-2"; name = "Condos in Orem"; vertical = Vertical.Homes })
        val ticked = listOf("Homes in Provo", "Condos in Orem", "Favorite Cars")
        // each saved search's section is titled by its name
        val shown = addToHome(ticked)
        assertTrue(shown.toString(), shown.containsAll(ticked))
    }

    companion object {
        /** Ticks [groups] on the add-sections screen, then Done: home once its sections have loaded, and the texts it shows. */
        fun addToHome(groups: List<String>): List<String> {
            val screen = addSectionsScreen()
            val list = screen.findViewById<View>(R.id.recyclerView)
            for (group in groups) {
                // laid out tall, so that rows below the screen's fold are there too
                waitFor { list.measure(0, 0); list.layout(0, 0, 1080, 8000); find(list, group) != null }
                find(list, group)!!.performClick()
            }
            screen.findViewById<View>(R.id.actionButton).performClick()
            waitFor { screen.isFinishing }
            val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            val shown = { texts(home.findViewById(R.id.home_sections)) }
            waitFor { shown().containsAll(groups) && home.getString(R.string.wait_loading) !in shown() }
            return shown()
        }

        // used by CustomizeCreatedSavedSearchTest, CustomizeKeepsSavedSearchGroupTest
        /** Home's account menu -> Customize Home -> its add-section row (asking nothing, as nothing was changed): the add-sections screen. */
        fun addSectionsScreen(): CustomizeAddItemsActivity {
            val menu = MyAccountActivityTest.openMenu()
            MyAccountActivityTest.tap(menu, "Customize Home")
            val open = SavedScreens.started(menu, CustomizeHomeActivity::class.java)!!
            val customize = Robolectric.buildActivity(CustomizeHomeActivity::class.java, open).setup().get()
            waitFor { customize.findViewById<View>(R.id.actionButton) != null }
            customize.findViewById<View>(R.id.actionButton).performClick()

            var add: Intent? = null
            waitFor { add = shadowOf(customize).nextStartedActivity; add != null }
            assertEquals(CustomizeAddItemsActivity::class.java.name, add?.component?.className)
            assertFalse("unsaved-changes prompt", ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true)
            return Robolectric.buildActivity(CustomizeAddItemsActivity::class.java, add).setup().get()
        }
    }
}

/** Home's Favorite Homes and Favorite Jobs sections list the member's favourites (their favourites' first page, not the results'). */
@RunWith(HostRunner::class)
class FavoriteSectionsOnHomeTest {

    @Test
    fun theFavoriteHomesAndJobsSectionsListTheMembersFavorites() {
        SavedScreens.signIn()
        val shown = CustomizeAddSectionTest.addToHome(listOf("Favorite Homes", "Favorite Jobs"))
        // each section's header is followed by its listings: Ann's favourite home 4002 and job 7001 (data.json)
        assertEquals(shown.toString(), "88 N University Ave Provo, UT 84601", shown[shown.indexOf("Favorite Homes") + 1])
        assertEquals(shown.toString(), "Auto Technician", shown[shown.indexOf("Favorite Jobs") + 1])
    }
}
