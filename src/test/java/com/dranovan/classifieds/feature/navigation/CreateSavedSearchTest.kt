/*
 * Creates a saved search from the Saved tab's form and follows it through the list to its results.
 * The first tap on search has no name, so a dialog shows and the form stays open; a second tap,
 * after a name is typed, closes the form. The Saved list is then scrolled until the new row is
 * bound, and that row's Run search opens the results.
 */
package com.dranovan.classifieds.feature.navigation

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.activity.ResultsActivity
import com.dranovan.classifieds.feature.navigation.SavedScreens.screen
import com.dranovan.classifieds.feature.navigation.SavedScreens.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.SelectValue
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** Creating a saved search from the Saved tab: a name is required, then the new search is listed with its filters, and Run search keeps them. */
@RunWith(HostRunner::class)
class CreateSavedSearchTest {
    /**
     * The filters set here are price from 100, business, New, and a condition of New; the list row
     * is expected to show them.
     */
    @Test
    fun aNewSavedSearchNeedsANameAndIsThenListed() {
        SavedScreens.signIn()
        val (create, form) = SavedScreens.createForm()
        form.findViewById<TextInputView>(R.id.edit_price_from).setText("100")
        form.findViewById<View>(R.id.business_button).performClick()
        form.findViewById<View>(R.id.new_button).performClick()
        // The condition is set in code on the button rather than by picking it in its chooser.
        form.findViewById<ExpandOptionButton>(R.id.condition_button).setSelectedValues(arrayListOf(SelectValue("New", "New")))

        form.findViewById<View>(R.id.button_search).performClick()
        // Without a name the tap only shows a dialog; the form is not closed.
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
        assertFalse(create.isFinishing)

        // Same form, now named, so the filters typed above stay in place.
        form.findViewById<TextInputView>(R.id.saved_search_name).setText("Bikes over 100")
        form.findViewById<View>(R.id.button_search).performClick()
        waitFor { create.isFinishing }
        assertTrue(create.isFinishing)
        val list = SavedScreens.savedSearches()
        val rows = list.findViewById<RecyclerView>(R.id.saved_searches_list)
        // The new search is looked for at the end of the list; scrolling there on each pass gets
        // its row laid out, since off-screen rows have no views to read.
        waitFor { rows.scrollToPosition(rows.adapter!!.itemCount - 1); "Bikes over 100" in screen(list) }
        // `containsAll` checks that the name and the texts of its filters appear somewhere on the
        // screen, in any order.
        assertTrue(screen(list).toString(), screen(list).containsAll(listOf("Bikes over 100", "business", "For Sale", "New")))

        PlaceAdFromHome.rowButton(list, "Bikes over 100", R.id.button_run_search)!!.performClick()
        // Results are built from the intent Run search started, so they use the saved filters.
        val results = Robolectric.buildActivity(ResultsActivity::class.java, SavedScreens.started(list, ResultsActivity::class.java)).setup().get()
        // The sofa must match the saved filters.
        waitFor { "Leather sofa" in screen(results) }
        assertTrue(screen(results).toString(), "Leather sofa" in screen(results))
        // the private, used table (350) is left out
        assertFalse(screen(results).toString(), "Oak dining table with six chairs" in screen(results))
    }
}
