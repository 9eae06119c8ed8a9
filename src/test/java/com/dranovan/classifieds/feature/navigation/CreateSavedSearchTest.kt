package com.dranovan.classifieds.feature.navigation

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.navigation.SavedScreens.screen
import com.dranovan.classifieds.feature.navigation.SavedScreens.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

/** Creating a saved search from the Saved tab: a name is required, then the new search is listed. */
@RunWith(HostRunner::class)
class CreateSavedSearchTest {
    @Test
    fun aNewSavedSearchNeedsANameAndIsThenListed() {
        SavedScreens.signIn()
        val (create, form) = SavedScreens.createForm()
        form.findViewById<TextInputView>(R.id.edit_price_from).setText("100")

        form.findViewById<View>(R.id.button_search).performClick()
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
        assertFalse(create.isFinishing)

        form.findViewById<TextInputView>(R.id.saved_search_name).setText("Bikes over 100")
        form.findViewById<View>(R.id.button_search).performClick()
        waitFor { create.isFinishing }
        assertTrue(create.isFinishing)
        val list = SavedScreens.savedSearches()
        val rows = list.findViewById<RecyclerView>(R.id.saved_searches_list)
        waitFor { rows.scrollToPosition(rows.adapter!!.itemCount - 1); "Bikes over 100" in screen(list) }
        assertTrue(screen(list).toString(), "Bikes over 100" in screen(list))
    }
}
