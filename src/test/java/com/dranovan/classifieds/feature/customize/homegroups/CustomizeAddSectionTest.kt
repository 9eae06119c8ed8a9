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
        val screen = addSectionsScreen()
        val ticked = listOf("Homes in Provo", "Condos in Orem", "Favorite Cars")
        for (group in ticked) {
            waitFor { find(screen.findViewById(R.id.recyclerView), group) != null }
            find(screen.findViewById(R.id.recyclerView), group)!!.performClick()
        }
        screen.findViewById<View>(R.id.actionButton).performClick()
        waitFor { screen.isFinishing }

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val shown = { texts(home.findViewById(R.id.home_sections)) }
        // each saved search's section is titled by its name
        waitFor { shown().containsAll(ticked) }
        assertTrue(shown().toString(), shown().containsAll(ticked))
    }

    companion object {
        // used by CustomizeAddCreateSavedSearchTest, CustomizeKeepsSavedSearchGroupTest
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
