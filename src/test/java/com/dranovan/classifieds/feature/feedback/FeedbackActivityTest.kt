/*
 * Reaches the feedback form the way a signed-in user does, from the drawer, then checks its
 * validation and the email it sends. Submitting before a feedback kind is picked starts nothing
 * and turns the question label red. Once a kind is tapped, submit starts an activity for a result
 * whose intent carries the email in EXTRA_INTENT. The test unwraps that email to check the address
 * and the body built from the three fields and the kind.
 */
package com.dranovan.classifieds.feature.feedback

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.navigation.SavedScreens
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The drawer's Feedback: the form sends nothing until a kind of feedback is picked, then emails it to the feedback address. */
@RunWith(HostRunner::class)
class FeedbackActivityTest {

    companion object {
        /** The back end is up when the app starts, so the saved search's categories are loaded. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun needsAKindThenEmailsTheFeedback() {
        SavedScreens.signIn()
        val open = SavedScreens.fromDrawer(R.id.menu_button_feedback)
        assertEquals(FeedbackActivity::class.java.name, open.component?.className)
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java, open).setup().get()
        // The screens started on the way here are passed over.
        while (shadowOf(activity).nextStartedActivityForResult != null) continue
        activity.findViewById<TextInputView>(R.id.edit_name).setText("Ben Fox")
        activity.findViewById<TextInputView>(R.id.edit_email).setText("ben@example.com")
        activity.findViewById<TextInputView>(R.id.edit_comment).setText("More photos please")
        val submit = activity.findViewById<TextView>(R.id.button_submit)
        submit.performClick()
        // With no kind picked, the click must start nothing.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        // The missing kind is flagged by turning the question label red.
        assertEquals(activity.getColor(R.color.red), activity.findViewById<TextView>(R.id.question_feedback).currentTextColor)

        // This is the second row of the kind buttons; the body checked below expects it to read
        // Suggestion.
        activity.findViewById<LinearLayout>(R.id.feedback_type_buttons).getChildAt(1).performClick()
        submit.performClick()
        // The started intent only wraps the email, which sits in its EXTRA_INTENT parcel.
        val email = shadowOf(activity).nextStartedActivityForResult.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("feedback@classifieds.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        val body = email.getStringExtra(Intent.EXTRA_TEXT)!!
        // startsWith is used because the body may carry more lines after the comment.
        assertTrue(body, body.startsWith("Name: Ben Fox\nEmail: ben@example.com\nSupport Issues: Suggestion\nComment: More photos please\n"))
    }
}
