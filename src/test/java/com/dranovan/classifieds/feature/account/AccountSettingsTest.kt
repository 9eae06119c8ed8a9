/*
 * Goes from the account menu into Settings as a logged-in member, edits the account, and then
 * changes the password twice. openSettings logs out any earlier session first, so each call signs
 * in as the member given; another test reuses it for a newly registered member. Each step waits
 * for a visible result, such as a dialog message or a field's text, before going on. The last
 * change sets the password back to agent321, the one used to log in at the start.
 */
package com.dranovan.classifieds.feature.account

import android.app.Dialog
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest.Companion.logIn
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest.Companion.openMenu
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest.Companion.tap
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest.Companion.titles
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.activity.choose
import com.dranovan.classifieds.feature.search.SearchSteps.unnamed
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The account menu's Settings: edit the account (a state picked on the State row is saved), and from there change the password. */
@RunWith(HostRunner::class)
class AccountSettingsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    /**
     * Gives the message text of the latest dialog shown, or null when there is none or it has no
     * message view.
     */
    private fun message(): String? =
        (ShadowDialog.getLatestDialog() as Dialog?)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Home -> account menu -> log in as [email] -> Settings: the account form. */
    internal fun openSettings(email: String, password: String): EditAccountActivity {
        val menu = openMenu()
        // Logs out first when a session is left over, so the login below is always as the member
        // given.
        if ("Log Out" in titles(menu)) tap(menu, "Log Out")
        waitFor { "Log In" in titles(menu) }
        tap(menu, "Log In")
        logIn(menu, email, password)
        waitFor { "Log Out" in titles(menu) }
        tap(menu, "Settings")
        var opened: Intent? = null
        // Each poll takes the next started intent off the queue, so starts of other screens are
        // dropped until the form's start appears.
        waitFor { opened = shadowOf(menu).nextStartedActivity; opened?.component?.className == EditAccountActivity::class.java.name }
        val account = Robolectric.buildActivity(EditAccountActivity::class.java, opened).setup().get()
        // Returns only once the form's fields exist.
        waitFor { account.findViewById<TextInputView>(R.id.edit_first_name) != null }
        return account
    }

    /** Sends [old] and [new] (twice) on the change-password screen, one field at a time, as typed ([pause] false: with no pause between fields). */
    private fun submit(password: ChangePasswordActivity, old: String, new: String, pause: Boolean = true) {
        for ((id, text) in listOf(R.id.edit_old_password to old, R.id.edit_password to new, R.id.edit_confirm_password to new)) {
            password.findViewById<TextInputView>(id).setText(text)
            // Idling after each field lets any work posted by a field's change run before the next
            // field is set.
            if (pause) shadowOf(Looper.getMainLooper()).idle()
        }
        password.findViewById<View>(R.id.button_submit).performClick()
    }

    @Test
    fun settingsEditTheAccountAndChangeThePassword() {
        val account = openSettings("cara@realty.example", "agent321")
        fun field(id: Int) = account.findViewById<TextInputView>(id)
        // Waits until the member's saved first name has filled the form.
        waitFor { field(R.id.edit_first_name).text.toString() == "Cara" }
        assertEquals(emptyList<String>(), unnamed(account.window.decorView))
        AccountBar.assertBarAndBottomNavigation(account, "Settings")
        field(R.id.edit_first_name).setText("Carla")
        // Leaving with unsaved changes asks first; keep editing.
        shadowOf(account).clickMenuItem(android.R.id.home)
        // Waits for the unsaved-changes prompt; its neutral button then keeps the form open.
        waitFor { message() == account.getString(R.string.account_unsaved_changes) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // A zip is required; the zip's city comes from the back end.
        account.findViewById<View>(R.id.button_submit).performClick()
        // The submit must stop at the required-value message before the zip is typed.
        waitFor { message() == account.getString(R.string.value_required) }
        field(R.id.edit_zip).setText("84101")
        // The city is filled in from the back end's answer for 84101.
        waitFor { field(R.id.edit_city).text.toString() == "Salt Lake City" }
        // Picks Idaho on the State row, replacing the state the zip gave.
        choose(account, R.id.state_button, "Idaho")
        account.findViewById<View>(R.id.button_submit).performClick()
        waitFor { message() == "Your account was updated successfully." }
        assertEquals("Your account was updated successfully.", message())
        assertEquals("Carla", AppData.currentUser.firstName)
        // The state is stored as its code, ID, while the row shows the name.
        assertEquals("ID", AppData.currentUser.state)

        account.findViewById<View>(R.id.button_change_password).performClick()
        var opened: Intent? = null
        // Uses the same polling as openSettings, here for the change-password screen.
        waitFor { opened = shadowOf(account).nextStartedActivity; opened?.component?.className == ChangePasswordActivity::class.java.name }
        val password = Robolectric.buildActivity(ChangePasswordActivity::class.java, opened).setup().get()
        waitFor { password.findViewById<TextInputView>(R.id.edit_old_password) != null }
        AccountBar.assertBarAndBottomNavigation(password, "Change Password")
        // A new password under 8 characters and a wrong current password are refused; the right one changes it.
        submit(password, "agent321", "short12")
        // short12 is seven characters, one under the minimum.
        waitFor { message() == password.getString(R.string.change_password_length) }
        submit(password, "wrong000", "agent654")
        // With the right length but the wrong current password, the back end's message is shown as
        // is.
        waitFor { message() == "The old password you entered is incorrect." }
        assertEquals("The old password you entered is incorrect.", message())
        // With the correct current password, agent321 becomes agent654.
        submit(password, "agent321", "agent654")
        waitFor { message() == "Your password was updated successfully." }
        assertEquals("Your password was updated successfully.", message())

        // Fields typed with no pause between them are all kept: the password changes back.
        val updated = ShadowDialog.getLatestDialog()
        // The first success dialog was kept above. A second one must be a new instance, since the
        // same text alone would not show that this submit succeeded.
        account.findViewById<View>(R.id.button_change_password).performClick()
        waitFor { opened = shadowOf(account).nextStartedActivity; opened?.component?.className == ChangePasswordActivity::class.java.name }
        val again = Robolectric.buildActivity(ChangePasswordActivity::class.java, opened).setup().get()
        waitFor { again.findViewById<TextInputView>(R.id.edit_old_password) != null }
        // Sets all three fields without idling, then submits; agent654 goes back to agent321.
        submit(again, "agent654", "agent321", pause = false)
        // Waits for a dialog other than the kept one before reading its message.
        waitFor { ShadowDialog.getLatestDialog() !== updated }
        assertNotSame(updated, ShadowDialog.getLatestDialog())
        assertEquals("Your password was updated successfully.", message())
    }
}
