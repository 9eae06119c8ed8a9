/*
 * Checks the login screen that openLogin brings up, on one activity instance that takes two
 * attempts in order. The logIn helper fills both boxes and taps the button, and message() reads
 * the text of the latest dialog. The refused attempt must leave the activity open, because the
 * second attempt runs on the same screen. Success is then checked in three places: the activity's
 * result code, AppData's current user, and the application's userData login status.
 */
package com.dranovan.classifieds.feature.login

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.application.KslClassifiedsApplication
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest.Companion.openLogin
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The account menu's Log In: a wrong password is refused with the back end's words; the right one closes the screen with OK and both layers see the member. */
@RunWith(HostRunner::class)
class LoginActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            // Starts the stub back end once for the class, before openLogin needs it.
            StubBackend.start()
        }
    }

    /**
     * Each attempt uses the same email address; only the password differs between the refused call
     * and the accepted one.
     */
    private fun logIn(activity: Activity, password: String) {
        activity.findViewById<TextInputView>(R.id.edit_email).setText("ann@example.com")
        activity.findViewById<TextInputView>(R.id.edit_password).setText(password)
        activity.findViewById<View>(R.id.button_login).performClick()
    }

    /**
     * Returns null when no dialog has been shown yet or the dialog has no standard message view.
     * Otherwise it returns that view's text.
     */
    private fun message(): String? = (ShadowDialog.getLatestDialog() as Dialog?)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun aWrongPasswordIsRefusedAndTheRightOneSignsTheMemberIn() {
        val activity = openLogin()
        val email = activity.findViewById<TextInputView>(R.id.edit_email)
        // The email box's height is recorded before any attempt, so the later comparison shows
        // that a refused login does not change the box's size.
        val emptyHeight = email.height
        logIn(activity, "not-her-password")
        // Polls until the back end's refusal reaches the screen as a dialog.
        waitFor { message() == "The email or password you entered is incorrect." }
        assertEquals("a filled box's height", emptyHeight, email.height)
        assertEquals("The email or password you entered is incorrect.", message())
        // The refused attempt must not finish the activity, or the second logIn would act on a
        // closing screen.
        assertFalse(activity.isFinishing)

        logIn(activity, "secret123")
        // A successful login finishes the activity, so finishing is the signal that the back end's
        // answer was handled.
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("5001", AppData.currentUser.memberId)
        // The cast is needed to reach userData, which the plain Application type does not expose.
        val app = RuntimeEnvironment.getApplication() as KslClassifiedsApplication
        assertTrue(app.userData.loginStatus)
    }
}
