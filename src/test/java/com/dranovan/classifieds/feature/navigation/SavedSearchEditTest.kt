package com.dranovan.classifieds.feature.navigation

import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.navigation.SavedScreens.screen
import com.dranovan.classifieds.feature.navigation.SavedScreens.waitFor
import com.dranovan.classifieds.feature.savedsearches.CreateSavedSearchActivity
import com.dranovan.classifieds.fragment.RefineFragment
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A saved search's Edit opens it in the form; saved under a new name, it is listed so, in place of the old one. */
@RunWith(HostRunner::class)
class SavedSearchEditTest {
    companion object {
        /** The back end is up when the app starts, so the categories the form shows the search's criteria in are loaded. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun anEditedSavedSearchIsListedUnderItsNewName() {
        SavedScreens.signIn()
        val saved = SavedScreens.savedSearches()
        saved.findViewById<View>(R.id.button_edit).performClick()
        val open = SavedScreens.started(saved, CreateSavedSearchActivity::class.java)!!
        assertTrue(open.getBooleanExtra(CreateSavedSearchActivity.EXTRA_EDITING_SAVED_SEARCH, false))
        val edit = Robolectric.buildActivity(CreateSavedSearchActivity::class.java, open).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val form = (edit.supportFragmentManager.findFragmentByTag("fragment_tag") as RefineFragment).requireView()
        val name = form.findViewById<TextInputView>(R.id.saved_search_name)
        waitFor { name.text.toString() == "Bikes in Provo" }
        assertEquals("Bikes in Provo", name.text.toString())

        name.setText("Bikes near Provo")
        form.findViewById<View>(R.id.button_search).performClick()
        waitFor { edit.isFinishing }
        assertTrue(edit.isFinishing)
        val list = SavedScreens.savedSearches()
        waitFor { "Bikes near Provo" in screen(list) }
        assertTrue(screen(list).toString(), "Bikes near Provo" in screen(list))
        assertFalse(screen(list).toString(), "Bikes in Provo" in screen(list))
    }
}
