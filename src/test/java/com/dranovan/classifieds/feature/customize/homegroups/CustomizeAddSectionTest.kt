package com.dranovan.classifieds.feature.customize.homegroups

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.feature.customize.additems.CustomizeAddItemsActivity
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest
import com.dranovan.classifieds.feature.navigation.SavedScreens
import com.dranovan.classifieds.host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Customise home's add-section row (from home's account menu) stores the sections and opens the add-sections screen. */
@RunWith(HostRunner::class)
class CustomizeAddSectionTest {

    @Test
    fun theAddSectionRowOpensTheAddSectionsScreen() {
        SavedScreens.signIn()
        val menu = MyAccountActivityTest.openMenu()
        MyAccountActivityTest.tap(menu, "Customize Home")
        val open = SavedScreens.started(menu, CustomizeHomeActivity::class.java)!!
        val customize = Robolectric.buildActivity(CustomizeHomeActivity::class.java, open).setup().get()
        waitFor { customize.findViewById<View>(R.id.actionButton) != null }
        customize.findViewById<View>(R.id.actionButton).performClick()

        var add: Intent? = null
        waitFor {
            // Where stored sections differ from the screen's, the unsaved-changes prompt asks first: Save.
            ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
            add = add ?: shadowOf(customize).nextStartedActivity
            add != null
        }
        assertEquals(CustomizeAddItemsActivity::class.java.name, add?.component?.className)
        val screen = Robolectric.buildActivity(CustomizeAddItemsActivity::class.java, add).setup().get()
        assertFalse(screen.isFinishing)
    }
}
