/*
 * Drives the e-mail form end to end against the stub back end. A signed-in member opens a
 * listing's detail page and reaches the form through its e-mail button. The form is submitted
 * first without a body, then with one, and each result is read from the dialog the form shows. A
 * second form is then built from the same intent and recreated, and it must still send.
 */
package com.dranovan.classifieds.feature.contact

import android.app.Activity
import android.os.Looper
import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The buyer e-mails a listing's seller from its detail page; a message left empty is refused. */
@RunWith(HostRunner::class)
class EmailActivityTest {

    companion object {
        /**
         * Runs once for the whole class, before any test, so the detail page and the form have a
         * server to call.
         */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    /**
     * The id must name a TextInputView in this activity's layout; otherwise findViewById returns
     * null and the call fails.
     */
    private fun Activity.fill(id: Int, text: String) = findViewById<TextInputView>(id).setText(text)

    @Test
    fun emailsTheSellerOnceTheMessageIsFilledIn() {
        PlaceAdFromHome.signIn()
        // The lambda picks which view to press on the detail page. Only an e-mail button that is
        // both visible and has a click listener counts, so a button that is not yet wired up is
        // never tapped.
        val email = DetailPage.open(GeneralListing().apply { id = "2004" }, "Leather sofa",
            { it.findViewById<View>(R.id.button_email)?.takeIf { b -> b.visibility == View.VISIBLE && b.hasOnClickListeners() } },
            EmailActivity::class.java)
        // The form's fields may appear after the activity starts, so nothing is filled until the
        // body field exists.
        DetailPage.until { email.findViewById<View>(R.id.edit_body) != null }
        email.fill(R.id.edit_first_name, "Ben")
        email.fill(R.id.edit_last_name, "Cole")
        email.fill(R.id.edit_email, "ben@example.com")
        email.findViewById<View>(R.id.button_submit).performClick()
        // Gives the refusal dialog time to show before its message is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(email.getString(R.string.please_fill_required_fields), DetailPage.dialogMessage())

        // Dismissed so that later reads of the latest dialog see the next one, not this refusal.
        ShadowDialog.getLatestDialog().dismiss()
        email.fill(R.id.edit_body, "Is the sofa still for sale?")
        email.findViewById<View>(R.id.button_submit).performClick()
        DetailPage.until { DetailPage.dialogMessage() == "Your message has been sent." }
        assertEquals("Your message has been sent.", DetailPage.dialogMessage())

        // the form made again by its fragment manager (the phone turned) still sends
        val sent = ShadowDialog.getLatestDialog()
        // Reuses the first form's intent, so the rebuilt form is for the same listing; recreate()
        // destroys and rebuilds it as a rotation would.
        val turned = Robolectric.buildActivity(EmailActivity::class.java, email.intent).setup().recreate().get()
        turned.fill(R.id.edit_first_name, "Ben")
        turned.fill(R.id.edit_last_name, "Cole")
        turned.fill(R.id.edit_email, "ben@example.com")
        turned.fill(R.id.edit_body, "Can you deliver it?")
        turned.findViewById<View>(R.id.button_submit).performClick()
        // The identity check against the first dialog stops the wait from passing early, since
        // that dialog already shows the same message.
        DetailPage.until { ShadowDialog.getLatestDialog() !== sent && DetailPage.dialogMessage() == "Your message has been sent." }
        assertEquals("Your message has been sent.", DetailPage.dialogMessage())
    }
}
