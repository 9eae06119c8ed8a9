package com.dranovan.classifieds.feature.account

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.login.LoginActivity
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest.Companion.openMenu
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest.Companion.tap
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest.Companion.titles
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.activity.choose
import com.dranovan.classifieds.feature.search.SearchSteps.texts
import com.dranovan.classifieds.feature.search.SearchSteps.unnamed
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Creating an account from the login screen: an e-mail in use is refused with the back end's message; otherwise the back end registers the member (with the address and the state picked on the State row, as Settings then shows them) and the thank-you dialog closes the screen. */
@RunWith(HostRunner::class)
class CreateAccountActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun refusesAnEmailInUseAndRegistersTheNewMember() {
        val menu = openMenu()
        if ("Log Out" in titles(menu)) tap(menu, "Log Out")
        waitFor { "Log In" in titles(menu) }
        tap(menu, "Log In")
        var started: Intent? = null
        waitFor { started = shadowOf(menu).nextStartedActivityForResult?.intent; started?.component?.className == LoginActivity::class.java.name }
        val login = Robolectric.buildActivity(LoginActivity::class.java, started).setup().get()
        login.findViewById<View>(R.id.button_sign_up).performClick()
        val activity = Robolectric.buildActivity(CreateAccountActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        fun field(id: Int) = activity.findViewById<TextInputView>(id)
        assertEquals(emptyList<String>(), unnamed(activity.window.decorView))
        AccountBar.assertBarAndBottomNavigation(activity, "Create account")
        field(R.id.edit_first_name).setText("Cora")
        field(R.id.edit_last_name).setText("Diaz")
        field(R.id.edit_email).setText("ann@example.com")
        field(R.id.edit_password).setText("pass1234")
        field(R.id.edit_confirm_password).setText("pass1234")
        // The zip's city comes from the back end; a zip without places is refused.
        field(R.id.edit_zip).setText("84101")
        waitFor { field(R.id.edit_city).text.toString() == "Salt Lake City" }
        field(R.id.edit_address_line1).setText("12 Elm St")
        // The State row opens the state picker; the state picked replaces the zip's.
        // The picker names the states, keyed by their codes.
        assertEquals(listOf("Alabama", "Alaska"), choose(activity, R.id.state_button, "Idaho").take(2))
        waitFor { "Idaho" in texts(activity.findViewById(R.id.state_button)) }
        assertEquals(listOf("State", "Idaho"), texts(activity.findViewById(R.id.state_button)))
        activity.findViewById<TextView>(R.id.button_submit).performClick()

        // An e-mail already in use is refused in the back end's words.
        fun dialog() = ShadowDialog.getLatestDialog() as? AlertDialog
        val inUse = "An account with that email already exists."
        waitFor { dialog()?.findViewById<TextView>(android.R.id.message)?.text == inUse }
        assertEquals(inUse, dialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        field(R.id.edit_email).setText("cora@example.com")
        activity.findViewById<TextView>(R.id.button_submit).performClick()

        waitFor { dialog()?.findViewById<TextView>(android.R.id.message)?.text == activity.getString(R.string.your_new_account_is) }
        assertEquals(activity.getString(R.string.your_new_account_is), dialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { activity.isFinishing }
        assertTrue(activity.isFinishing)
        // The new member's Settings, once filled, show the address and the state registered.
        val settings = AccountSettingsTest().openSettings("cora@example.com", "pass1234")
        waitFor { settings.findViewById<TextInputView>(R.id.edit_city).text.toString() == "Salt Lake City" }
        assertEquals("12 Elm St", settings.findViewById<TextInputView>(R.id.edit_address_line1).text.toString())
        assertEquals(listOf("State", "Idaho"), texts(settings.findViewById(R.id.state_button)))
    }
}
