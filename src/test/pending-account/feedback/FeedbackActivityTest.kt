package com.dranovan.classifieds.feature.feedback

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.app.PageViewIdManager
import com.dranovan.classifieds.feature.messages.MessagesTestApplication
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The feedback form sends nothing until a kind of feedback is picked, then emails it to the feedback address. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MessagesTestApplication::class)
class FeedbackActivityTest {

    // What the application does at start, while the messages' test application stands in for it.
    @Before
    fun start() = PageViewIdManager.initInstance(RuntimeEnvironment.getApplication())

    @Test
    fun needsAKindThenEmailsTheFeedback() {
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        activity.findViewById<TextInputView>(R.id.edit_name).setText("Ben Fox")
        activity.findViewById<TextInputView>(R.id.edit_email).setText("ben@example.com")
        activity.findViewById<TextInputView>(R.id.edit_comment).setText("More photos please")
        val submit = activity.findViewById<TextView>(R.id.button_submit)
        submit.performClick()
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertEquals(activity.getColor(R.color.red), activity.findViewById<TextView>(R.id.question_feedback).currentTextColor)

        activity.findViewById<LinearLayout>(R.id.feedback_type_buttons).getChildAt(1).performClick()
        submit.performClick()
        val email = shadowOf(activity).nextStartedActivityForResult.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("feedback@classifieds.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        val body = email.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body, body.startsWith("Name: Ben Fox\nEmail: ben@example.com\nSupport Issues: Suggestion\nComment: More photos please\n"))
    }
}
