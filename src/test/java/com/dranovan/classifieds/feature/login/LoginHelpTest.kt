/*
 * Walks the login screen's help paths in one activity, in order. First the lost-password form is
 * submitted empty, then with an email. After that, a login by an account that has not been
 * validated brings up an offer to resend activation. Dialogs are read through message(), and each
 * wait after the first matches an exact text, because the previous dialog stays the latest until a
 * new one appears. The resend is observed on ApiBus through a listener that is registered only
 * around the confirming tap.
 */
package com.dranovan.classifieds.feature.login

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.UserResponseEvents
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest.Companion.openLogin
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import com.squareup.otto.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

/** The login screen's help: a lost password needs an email, then the reset is sent; an unverified account is offered a new activation email. */
@RunWith(HostRunner::class)
class LoginHelpTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    /**
     * Gives null when no dialog has been shown or it lacks the standard message view, so a wait
     * for non-null detects the first dialog.
     */
    private fun message(): String? = (ShadowDialog.getLatestDialog() as Dialog?)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun lostPasswordAndResendActivation() {
        val activity = openLogin()
        activity.findViewById<View>(R.id.button_lost_password).performClick()
        // Submitting with the email box empty must produce the required-fields dialog, not a
        // request.
        activity.findViewById<View>(R.id.button_lost_password_submit).performClick()
        // No dialog exists before this point, so any non-null message is the refusal.
        waitFor { message() != null }
        assertEquals(activity.getString(R.string.please_fill_required_fields), message())

        activity.findViewById<TextInputView>(R.id.edit_lost_password_email).setText("ann@example.com")
        activity.findViewById<View>(R.id.button_lost_password_submit).performClick()
        // The refusal is still the latest dialog here, so only the reset text ends the wait.
        waitFor { message() == activity.getString(R.string.your_password_reset_request) }
        assertEquals(activity.getString(R.string.your_password_reset_request), message())

        // Nia (new@example.com) has not verified her account: the login offers to resend the email.
        activity.findViewById<View>(R.id.button_lost_password).performClick()
        // These credentials belong to an account the stub back end treats as not yet validated,
        // which makes the login show the resend offer.
        activity.findViewById<TextInputView>(R.id.edit_email).setText("new@example.com")
        activity.findViewById<TextInputView>(R.id.edit_password).setText("notyet77")
        activity.findViewById<View>(R.id.button_login).performClick()
        waitFor { message() == activity.getString(R.string.this_email_address_has_not_been_validated) }
        // Declared as a var outside the listener so the subscriber method can store the event for
        // the test to read.
        var resent: UserResponseEvents.ResendActivation? = null
        // Otto finds the handler through its @Subscribe annotation and delivers events by their
        // parameter type. Only ResendActivation events reach this object.
        val listener = object {
            @Subscribe
            fun onResent(response: UserResponseEvents.ResendActivation) { resent = response }
        }
        // Registered before the positive button is tapped, so the resend answer cannot be posted
        // before anyone listens.
        ApiBus.register(listener)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { resent != null }
        // Unregistering keeps this listener from staying on the shared bus after the test.
        ApiBus.unregister(listener)
        // hasError being false means the back end accepted the resend request.
        assertFalse(resent!!.hasError())
        // Resending activation leaves the login screen open.
        assertFalse(activity.isFinishing)
    }
}
