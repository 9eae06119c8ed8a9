/*
 * Checks that pressing back on a Sell form with a typed title shows a dialog instead of finishing.
 * Pressing the dialog's positive button then finishes the screen.
 */
package com.dranovan.classifieds.feature.pal

import androidx.appcompat.app.AlertDialog
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.host.HostRunner
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import placelisting.TitleChanged

/** Leaving the place-a-listing screen with something typed asks first; Leave closes it. */
@RunWith(HostRunner::class)
class PlaceListingLeaveTest {

    @Test
    fun backWithATypedTitleAsksBeforeLeaving() {
        PlaceAdFromHome.signIn()
        val screen = openSell()
        // The typed title gives the form a change, and that change is what makes back ask before
        // leaving.
        form(screen).dispatchAction(TitleChanged("Oak dining table"), false)
        screen.onBackPressedDispatcher.onBackPressed()
        PlaceAdFromHome.waitFor { ShadowDialog.getLatestDialog() != null }
        // The dialog is showing but the screen has not begun to finish, so finishing waits for an
        // answer.
        assertFalse(screen.isFinishing)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        PlaceAdFromHome.waitFor { screen.isFinishing }
        assertTrue(screen.isFinishing)
    }
}
