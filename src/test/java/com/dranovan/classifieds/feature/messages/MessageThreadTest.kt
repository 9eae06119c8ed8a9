package com.dranovan.classifieds.feature.messages

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.messages.messagethread.MessageThreadActivity
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** Reading and writing a conversation about a listing (messages on the stub back end, member 5001 signed in). */
@RunWith(RobolectricTestRunner::class)
@Config(application = MessagesTestApplication::class)
class MessageThreadTest {
    private fun open(extras: Intent.() -> Unit): MessageThreadActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MessageThreadActivity::class.java).apply(extras)
        return Robolectric.buildActivity(MessageThreadActivity::class.java, intent).setup().get()
    }

    private fun settle(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    private fun rows(activity: MessageThreadActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.thread_messages)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { (list.getChildAt(it) as android.view.ViewGroup).getChildAt(0) as TextView }.map { it.text.toString() }
    }

    private fun send(activity: MessageThreadActivity, text: String) {
        activity.findViewById<TextInputEditText>(R.id.thread_input).setText(text)
        val layout = activity.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.thread_input_layout)
        layout.findViewById<CheckableImageButton>(com.google.android.material.R.id.text_input_end_icon).performClick()
    }

    /** All messages of the stub back end that member [memberId] can read. */
    private fun backEndMessages(memberId: String) = URL(StubBackend.start() + "/messages?memberId=$memberId").readText()

    @Test
    fun readsAndAnswersAConversation() {
        val activity = open {
            putExtra("CONVERSATION_ID", "CH3002-5001-5002")
            putExtra("EXTRA_NAME", "Ben Ortiz")
            putExtra("EXTRA_LISTING_ID", "3002")
            putExtra("VERTICAL", Vertical.Cars.ordinal)
        }
        assertEquals("Chat with Ben", activity.supportActionBar?.title)
        settle { rows(activity).isNotEmpty() }
        assertEquals(listOf("Is the truck still available?"), rows(activity))

        send(activity, "Yes, come by tomorrow.")
        settle { rows(activity).size == 2 }
        assertEquals("Yes, come by tomorrow.", rows(activity)[1])
        assertTrue(backEndMessages("5002").contains("Yes, come by tomorrow."))
    }

    @Test
    fun firstMessageFromACannedReplyStartsTheConversation() {
        val activity = open {
            putExtra("EXTRA_NAME", "Ben Ortiz")
            putExtra("EXTRA_MEMBER_ID", "5002")
            putExtra("EXTRA_LISTING_ID", "2002")
            putExtra("VERTICAL", Vertical.General.ordinal)
        }
        settle { rows(activity).isNotEmpty() }
        assertEquals("Hey Ben, is this still available?", rows(activity)[0])
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.like_love_buttons).visibility)

        activity.findViewById<RecyclerView>(R.id.thread_messages).getChildAt(0).performClick()
        settle { activity.conversationId != null }
        assertEquals("CH2002-5001-5002", activity.conversationId)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.like_love_buttons).visibility)
    }

    @Test
    fun reportBeforeAConversationExistsOnlyExplains() {
        val activity = open { putExtra("EXTRA_NAME", "Ben Ortiz") }
        shadowOf(activity).clickMenuItem(R.id.action_report_user)
        assertEquals(activity.getString(R.string.thread_report_unavailable), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
