/*
 * Shows that a second saved search may not reuse a name already saved in the same vertical. The
 * test saves one search under the name and waits for its form to finish. It then fills a second
 * form with the same name, taps search, and reads the message of the latest alert dialog.
 */
package com.dranovan.classifieds.feature.navigation

import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.navigation.SavedScreens.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** A saved search's name must be new in its vertical: the form says so and stays for another name. */
@RunWith(HostRunner::class)
class CreateSavedSearchNameTest {
    /**
     * The two forms differ only in the price, so the refusal comes from the name alone.
     */
    @Test
    fun aNameAlreadySavedInTheVerticalIsRefusedAndTheFormStays() {
        SavedScreens.signIn()
        val (first, firstForm) = SavedScreens.createForm()
        firstForm.findViewById<TextInputView>(R.id.edit_price_from).setText("100")
        firstForm.findViewById<TextInputView>(R.id.saved_search_name).setText("Bikes twice")
        firstForm.findViewById<View>(R.id.button_search).performClick()
        // The first save must complete before the second form opens, or the name is not yet taken.
        waitFor { first.isFinishing }

        val (create, form) = SavedScreens.createForm()
        form.findViewById<TextInputView>(R.id.edit_price_from).setText("200")
        form.findViewById<TextInputView>(R.id.saved_search_name).setText("Bikes twice")
        form.findViewById<View>(R.id.button_search).performClick()
        // Null until an alert dialog exists; it reads the latest dialog, so an earlier one cannot
        // match once the new one shows.
        val message = { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() } }
        waitFor { message() != null }
        // Compared with the string resource itself, so the check follows the text's translation.
        assertEquals(create.getString(R.string.saved_search_name_exists), message())
        // The form stays open after the refusal, so another name can be typed.
        assertFalse(create.isFinishing)
        // The search button must still be enabled for the retry.
        assertTrue(form.findViewById<View>(R.id.button_search).isEnabled)
    }
}
