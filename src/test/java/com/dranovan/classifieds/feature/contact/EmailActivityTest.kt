package com.dranovan.classifieds.feature.contact

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.ListingDetailActivity
import com.dranovan.classifieds.helper.ActivityHelper
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.UserRequestEvents
import com.dranovan.classifieds.api.event.UserResponseEvents
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.api.LoginInfo
import com.squareup.otto.Subscribe
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** From a listing's detail page the buyer e-mails the seller; a message left empty is refused. */
@RunWith(HostRunner::class)
class EmailActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    private fun dialogMessage(): String? =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Opens listing 2001's detail page and taps [button]; returns the screen that opens. */
    private fun <T : FragmentActivity> tapOnDetail(button: Int, screen: Class<T>): T {
        val results = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityHelper.openListingActivity(results, null, GeneralListing().apply { id = "2001" }, null, 0)
        val detail = Robolectric.buildActivity(ListingDetailActivity::class.java, shadowOf(results).nextStartedActivity).setup().get()
        waitUntil { detail.findViewById<TextView>(R.id.title)?.text?.toString() == "Oak dining table with six chairs" }
        detail.findViewById<View>(button).performClick()
        waitUntil { shadowOf(detail).peekNextStartedActivity() != null }
        val started = shadowOf(detail).nextStartedActivity
        assertEquals("${dialogMessage()} ${AppData.currentUser.isLoggedIn} ${com.dranovan.classifieds.model.AccountManager.getInstance().refreshToken}", screen.name, started?.component?.className)
        return Robolectric.buildActivity(screen, started).setup().get()
    }

    private fun Activity.fill(id: Int, text: String) = findViewById<TextInputView>(id).setText(text)

    @Test
    fun emailsTheSellerOnceTheMessageIsFilledIn() {
        // e-mail asks a signed-in member; the form takes the member's name and address
        val signIn = object {
            @Subscribe
            fun onLogin(response: UserResponseEvents.Login) = AppData.updateLoginInfo(response.response)
        }
        ApiBus.register(signIn)
        ApiBus.postRequestWithoutId(UserRequestEvents.Login(LoginInfo().apply { email = "ben@example.com"; password = "secret456" }))
        waitUntil { AppData.currentUser.memberId == "5002" }
        ApiBus.unregister(signIn)
        val email = tapOnDetail(R.id.button_email, EmailActivity::class.java)
        waitUntil { email.findViewById<View>(R.id.edit_body) != null }
        assertEquals("ben@example.com", email.findViewById<TextInputView>(R.id.edit_email).text.toString())
        email.findViewById<View>(R.id.button_submit).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(email.getString(R.string.please_fill_required_fields), dialogMessage())
        assertEquals(View.VISIBLE, email.findViewById<TextInputView>(R.id.edit_body).errorText.visibility)

        ShadowDialog.getLatestDialog().dismiss()
        email.fill(R.id.edit_body, "Is the table still for sale?")
        email.findViewById<View>(R.id.button_submit).performClick()
        waitUntil { dialogMessage() == "Your message has been sent." }
        assertEquals("Your message has been sent.", dialogMessage())
    }
}
