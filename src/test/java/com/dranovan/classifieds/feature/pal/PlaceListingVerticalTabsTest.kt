/*
 * Drives the Sell screen's vertical tab bar and checks which fragment sits under the
 * TAG_PLACE_AD_FRAGMENT tag. The first test changes the General form, selects Cars and confirms
 * through the dialog, then selects Homes from the unchanged Cars form with no dialog. The second
 * test builds the screen from openSell's intent and recreates it, then checks that the tabs still
 * switch the new instance's fragment.
 */
package com.dranovan.classifieds.feature.pal

import android.os.Looper
import androidx.appcompat.app.AlertDialog
import cj.CarsListingFragment
import cj.GeneralListingFragment
import cj.HomesListingFragment
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.feature.pal.activities.PlaceListingActivity
import com.dranovan.classifieds.ui.views.VerticalTabs
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import placelisting.TitleChanged

/** The Sell tab's vertical tabs switch the form: a form with changes asks first, an unchanged one switches at once. */
@RunWith(HostRunner::class)
class PlaceListingVerticalTabsTest {

    @Test
    fun theVerticalTabsSwitchTheFormAskingFirstWhenItHasChanges() {
        PlaceAdFromHome.signIn()
        val screen = openSell()
        val tabs = screen.findViewById<VerticalTabs>(R.id.vertical_tabs).tabLayout
        // This is a lambda so each call looks the fragment up again, since switching puts a
        // different fragment under the same tag.
        val shown = { screen.supportFragmentManager.findFragmentByTag("TAG_PLACE_AD_FRAGMENT") }
        form(screen).dispatchAction(TitleChanged("Oak dining table"), false)

        tabs.getTabAt(1)!!.select()
        PlaceAdFromHome.waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        // While the dialog is still unanswered, the General form stays in place.
        assertTrue(shown() is GeneralListingFragment)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        PlaceAdFromHome.waitFor { shown() is CarsListingFragment }
        assertTrue(shown() is CarsListingFragment)

        tabs.getTabAt(2)!!.select()
        // Idling the main looper runs the switch at once. No dialog is awaited because the Cars
        // form was never changed.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown() is HomesListingFragment)
    }
}

/** The Sell screen recreated (a rotation) keeps its form, and its vertical tabs still switch it. */
@RunWith(HostRunner::class)
class PlaceListingRecreatedTest {

    @Test
    fun aRecreatedScreenKeepsItsFormAndTabs() {
        PlaceAdFromHome.signIn()
        // recreate() rebuilds the activity and get() returns the new instance, so screen is the
        // recreated one.
        val screen = Robolectric.buildActivity(PlaceListingActivity::class.java, openSell().intent).setup().recreate().get()
        val shown = { screen.supportFragmentManager.findFragmentByTag("TAG_PLACE_AD_FRAGMENT") }
        assertTrue(shown() is GeneralListingFragment)
        screen.findViewById<VerticalTabs>(R.id.vertical_tabs).tabLayout.getTabAt(2)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown() is HomesListingFragment)
    }
}
