/*
 * Two tests drive a saved search's Edit button through CreateSavedSearchActivity, whose form is a
 * RefineFragment found by its "fragment_tag" tag. The first renames Bikes in Provo and expects the
 * re-read list to carry only the new name. The second first creates a Bikes in Orem search, then
 * tries to rename Bikes in Provo to that name. It expects the name-exists alert, the form left
 * open and the old name still listed. Each class starts the stub back end once before its tests.
 */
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
import org.robolectric.shadows.ShadowAlertDialog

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
        // The Edit button starts the form in editing mode, not as a blank create.
        assertTrue(open.getBooleanExtra(CreateSavedSearchActivity.EXTRA_EDITING_SAVED_SEARCH, false))
        val edit = Robolectric.buildActivity(CreateSavedSearchActivity::class.java, open).setup().get()
        // Runs pending main-thread work so the fragment is attached before it is looked up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val form = (edit.supportFragmentManager.findFragmentByTag("fragment_tag") as RefineFragment).requireView()
        val name = form.findViewById<TextInputView>(R.id.saved_search_name)
        // The name arrives after setup, so the test waits for it before editing.
        waitFor { name.text.toString() == "Bikes in Provo" }
        assertEquals("Bikes in Provo", name.text.toString())

        name.setText("Bikes near Provo")
        form.findViewById<View>(R.id.button_search).performClick()
        waitFor { edit.isFinishing }
        assertTrue(edit.isFinishing)
        val list = SavedScreens.savedSearches()
        waitFor { "Bikes near Provo" in screen(list) }
        assertTrue(screen(list).toString(), "Bikes near Provo" in screen(list))
        // The old name being gone shows the search was renamed rather than saved as a second one.
        assertFalse(screen(list).toString(), "Bikes in Provo" in screen(list))
    }
}

/** A saved search edited to the name of another search in its vertical: the edit is refused and the search stays. */
@RunWith(HostRunner::class)
class SavedSearchEditNameTakenTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun anEditGivenAnotherSearchsNameIsRefusedAndTheSearchStays() {
        SavedScreens.signIn()
        val (other, otherForm) = SavedScreens.createForm()
        otherForm.findViewById<TextInputView>(R.id.edit_price_from).setText("100")
        otherForm.findViewById<TextInputView>(R.id.saved_search_name).setText("Bikes in Orem")
        otherForm.findViewById<View>(R.id.button_search).performClick()
        // Finishing of the create form is taken as the new search being stored, so the list opened
        // next holds both searches.
        waitFor { other.isFinishing }

        val saved = SavedScreens.savedSearches()
        val names = ArrayList<View>()
        // With two rows listed, collects every view whose text contains the old name; the one with
        // id name is that row's title.
        saved.findViewById<View>(android.R.id.content).findViewsWithText(names, "Bikes in Provo", View.FIND_VIEWS_WITH_TEXT)
        var row = names.first { it.id == R.id.name }
        // Climbs from the title through its parents to the first one holding an Edit button, so
        // the Edit pressed belongs to the Bikes in Provo row and not to whichever row comes first.
        while (row.findViewById<View>(R.id.button_edit) == null) row = row.parent as View
        row.findViewById<View>(R.id.button_edit).performClick()
        val open = SavedScreens.started(saved, CreateSavedSearchActivity::class.java)!!
        val edit = Robolectric.buildActivity(CreateSavedSearchActivity::class.java, open).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val form = (edit.supportFragmentManager.findFragmentByTag("fragment_tag") as RefineFragment).requireView()
        val name = form.findViewById<TextInputView>(R.id.saved_search_name)
        waitFor { name.text.toString() == "Bikes in Provo" }

        name.setText("Bikes in Orem")
        form.findViewById<View>(R.id.button_search).performClick()
        // Reads the newest alert dialog's message, or null while none has been shown.
        val message = { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() } }
        waitFor { message() != null }
        assertEquals(edit.getString(R.string.saved_search_name_exists), message())
        // The refused edit keeps the form open.
        assertFalse(edit.isFinishing)
        val list = SavedScreens.savedSearches()
        assertTrue(screen(list).toString(), "Bikes in Provo" in screen(list))
    }
}
