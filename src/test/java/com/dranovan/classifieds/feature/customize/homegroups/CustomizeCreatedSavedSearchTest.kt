/*
 * Follows a saved search created from customise home's add-sections screen through to the Saved
 * Searches screen. The create row opens the saved-search form, whose fields sit in the
 * RefineFragment found by its tag. Filling a price and a name and pressing search submits the form
 * and finishes it. The test passes only if the new search's row then has its Display on Home
 * switch checked.
 */
package com.dranovan.classifieds.feature.customize.homegroups

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome.find
import com.dranovan.classifieds.activity.PlaceAdFromHome.rowButton
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.feature.navigation.SavedScreens
import com.dranovan.classifieds.feature.savedsearches.CreateSavedSearchActivity
import com.dranovan.classifieds.fragment.RefineFragment
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.ui.views.FormSwitch
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * With no saved search on the device, Add Sections' create row opens the saved-search form; the search created there goes on home
 * under the id the back end keeps it by: the Saved Searches screen shows it displayed on home.
 */
@RunWith(HostRunner::class)
class CustomizeCreatedSavedSearchTest {

    @Test
    fun theCreatedSearchsHomeGroupHasTheBackEndsId() {
        SavedScreens.signIn()
        val screen = CustomizeAddSectionTest.addSectionsScreen()
        // The add-sections list fills in later, so the create row is waited for before it is
        // clicked.
        waitFor { find(screen.findViewById(R.id.recyclerView), "Create saved search") != null }
        find(screen.findViewById(R.id.recyclerView), "Create saved search")!!.performClick()
        val open = SavedScreens.started(screen, CreateSavedSearchActivity::class.java)!!
        val create = Robolectric.buildActivity(CreateSavedSearchActivity::class.java, open).setup().get()
        // Lets the form's fragment attach and build its view; requireView throws if the view is
        // not there yet.
        shadowOf(Looper.getMainLooper()).idle()
        val form = (create.supportFragmentManager.findFragmentByTag("fragment_tag") as RefineFragment).requireView()
        form.findViewById<TextInputView>(R.id.edit_price_from).setText("2")
        form.findViewById<TextInputView>(R.id.saved_search_name).setText("Lanterns over two dollars")
        form.findViewById<View>(R.id.button_search).performClick()
        waitFor { create.isFinishing }

        val saved = SavedScreens.savedSearches()
        val rows = saved.findViewById<RecyclerView>(R.id.saved_searches_list)
        val onHome = { rowButton(saved, "Lanterns over two dollars", R.id.display_on_home_enable) as FormSwitch? }
        // Rows below the fold may not be bound, so on each try the list is scrolled to its last
        // item before the row is looked up.
        waitFor { rows.scrollToPosition(rows.adapter!!.itemCount - 1); onHome() != null }
        // Reads the switch's own state, so the search must have been put on home by the create
        // flow alone.
        assertTrue("Display on Home", onHome()!!.checked)
    }
}
