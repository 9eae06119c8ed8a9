package com.dranovan.classifieds.feature.feedback

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.SupportActivity as OlderSupportActivity
import com.dranovan.classifieds.feature.navigation.SavedScreens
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

/** The drawer's Customer Support: the support form: the picked issues and the fields go into the email, and the mail client's return closes the screen. */
@RunWith(HostRunner::class)
class SupportActivityTest {

    companion object {
        /** The back end is up when the app starts, so the saved search's categories are loaded. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun sendsThePickedIssuesByEmailAndClosesOnReturn() {
        SavedScreens.signIn()
        // The drawer starts the older copy of the screen, which shows the same support form.
        val open = SavedScreens.fromDrawer(R.id.menu_button_support)
        assertEquals(OlderSupportActivity::class.java.name, open.component?.className)
        val controller = Robolectric.buildActivity(OlderSupportActivity::class.java, open).setup()
        val activity = controller.get()
        val rows = activity.findViewById<LinearLayout>(R.id.support_type_buttons)
        assertEquals(5, rows.childCount)
        rows.getChildAt(3).performClick()
        rows.getChildAt(0).performClick()
        activity.findViewById<TextInputView>(R.id.edit_name).setText("Ann Lee")
        activity.findViewById<TextInputView>(R.id.edit_email).setText("ann@example.com")
        activity.findViewById<TextInputView>(R.id.edit_comment).setText("Search shows nothing")
        activity.findViewById<TextView>(R.id.button_submit).performClick()

        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(44, chooser.requestCode)
        val email = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val body = email.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body, body.startsWith("Name: Ann Lee\nEmail: ann@example.com\nSupport Issues: Search problems, Login issues\nComment: Search shows nothing\n"))

        // The mail client covers the screen; its result then closes it.
        controller.pause().stop()
        shadowOf(activity).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, null)
        assertTrue(activity.isFinishing)
    }
}
