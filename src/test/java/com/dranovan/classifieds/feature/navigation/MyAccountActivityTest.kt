package com.dranovan.classifieds.feature.navigation

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.application.KslClassifiedsApplication
import com.dranovan.classifieds.feature.account.EditAccountActivity
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.login.LoginActivity
import com.dranovan.classifieds.feature.profile.ProfileActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The account menu, opened from home's bottom bar: log in from it, see the profile, log out, log in for the settings. */
@RunWith(HostRunner::class)
class MyAccountActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }

        /** The account menu's entries (their merged texts) as Compose shows them. */
        fun entries(activity: Activity): List<SemanticsNode> =
            ((activity.findViewById<ComposeView>(R.id.compose_view).getChildAt(0)) as ViewRootForTest)
                .semanticsOwner.getAllSemanticsNodes(true)
                .filter { it.config.getOrNull(SemanticsActions.OnClick) != null }

        fun titles(activity: Activity): List<String> =
            entries(activity).flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

        fun tap(activity: Activity, title: String) {
            entries(activity).first { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == title } }
                .config[SemanticsActions.OnClick].action!!.invoke()
        }

        var menuController: org.robolectric.android.controller.ActivityController<MyAccountActivity>? = null

        /** Home's account tab opens the account menu. */
        fun openMenu(): Activity {
            val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_account
            val opened = shadowOf(home).nextStartedActivity
            assertEquals(MyAccountActivity::class.java.name, opened.component?.className)
            menuController = Robolectric.buildActivity(MyAccountActivity::class.java, opened).setup()
            val menu = menuController!!.get()
            waitFor { titles(menu).isNotEmpty() }
            return menu
        }

        /** Logs [email] in (with [password]) on the login screen the menu opened, and hands its result back to the menu. */
        fun logIn(menu: Activity, email: String, password: String = "secret123") {
            var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
            // The screens started before it (the menu itself) are passed over.
            waitFor {
                started = shadowOf(menu).nextStartedActivityForResult
                started != null && started!!.intent.component?.className == LoginActivity::class.java.name
            }
            assertEquals(LoginActivity::class.java.name, started!!.intent.component?.className)
            val login = Robolectric.buildActivity(LoginActivity::class.java, started!!.intent).setup().get()
            login.findViewById<TextInputView>(R.id.edit_email).setText(email)
            login.findViewById<TextInputView>(R.id.edit_password).setText(password)
            login.findViewById<View>(R.id.button_login).performClick()
            waitFor { login.isFinishing }
            shadowOf(menu).receiveResult(started!!.intent, shadowOf(login).resultCode, null)
        }

        // used by feature/login/LoginActivityTest, LoginHelpTest
        /** The menu's Log In, signed out first: the login screen it opens. */
        fun openLogin(): LoginActivity {
            val menu = openMenu()
            if ("Log Out" in titles(menu)) tap(menu, "Log Out")
            waitFor { "Log In" in titles(menu) }
            tap(menu, "Log In")
            var started: Intent? = null
            waitFor { started = shadowOf(menu).nextStartedActivityForResult?.intent; started?.component?.className == LoginActivity::class.java.name }
            return Robolectric.buildActivity(LoginActivity::class.java, started).setup().get()
        }
    }

    @Test
    fun theMenuLogsInShowsTheProfileAndLogsOut() {
        val app = RuntimeEnvironment.getApplication() as KslClassifiedsApplication
        val menu = openMenu()
        if ("Log Out" in titles(menu)) tap(menu, "Log Out")
        waitFor { "Log In" in titles(menu) }
        // A guest's Profile asks to log in first; the profile opens once the login returns OK.
        tap(menu, "Profile")
        logIn(menu, "ann@example.com")
        var profile: Intent? = null
        waitFor { profile = shadowOf(menu).nextStartedActivity; profile?.component?.className == ProfileActivity::class.java.name }
        assertEquals(ProfileActivity::class.java.name, profile?.component?.className)
        val screen = Robolectric.buildActivity(ProfileActivity::class.java, profile).setup().get()
        waitFor { screen.findViewById<TextView>(R.id.profile_email)?.text?.isNotEmpty() == true }
        assertEquals("ann@example.com", screen.findViewById<TextView>(R.id.profile_email).text.toString())
        // The menu comes back to the front once the profile is left.
        menuController!!.pause().stop().restart().start().resume()
        waitFor { "Log Out" in titles(menu) }
        assertTrue(titles(menu).toString(), "Log Out" in titles(menu))

        tap(menu, "Log Out")
        waitFor { "Log In" in titles(menu) }
        assertTrue(titles(menu).toString(), "Log In" in titles(menu))
        assertFalse(app.userData.loginStatus)
        assertEquals("", com.dranovan.classifieds.model.AppData.currentUser.memberId.orEmpty())

        // A guest's Settings also asks to log in first; the account settings open once it returns OK.
        tap(menu, "Settings")
        logIn(menu, "ann@example.com")
        var settings: Intent? = null
        waitFor { settings = shadowOf(menu).nextStartedActivity; settings?.component?.className == EditAccountActivity::class.java.name }
        assertEquals(EditAccountActivity::class.java.name, settings?.component?.className)
    }

}
