package com.dranovan.classifieds.feature.messages

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.feature.messages.InboxFromHome.rows
import com.dranovan.classifieds.feature.messages.messagethread.MessageThreadActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * About a listing with no conversation yet, Report User only explains and a canned first message
 * starts the conversation. Nothing in the app
 * opens the thread with a listing and a member but no conversation, so the test opens it so.
 */
@RunWith(HostRunner::class)
class MessageThreadFirstMessageTest {
    @Test
    fun firstMessageFromACannedReplyStartsTheConversation() {
        PlaceAdFromHome.signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), MessageThreadActivity::class.java)
            .putExtra("EXTRA_NAME", "Ben Ortiz").putExtra("EXTRA_MEMBER_ID", "5002")
            .putExtra("EXTRA_LISTING_ID", "2002").putExtra("VERTICAL", Vertical.General.ordinal)
        val activity = Robolectric.buildActivity(MessageThreadActivity::class.java, intent).setup().get()
        // Before the conversation exists, Report User only explains.
        shadowOf(activity).clickMenuItem(R.id.action_report_user)
        assertEquals(activity.getString(R.string.thread_report_unavailable), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        DetailPage.until { rows(activity).isNotEmpty() }
        assertEquals("Hey Ben, is this still available?", rows(activity)[0])
        // the listing card: the classifieds ad's title and price, from the listing's answer
        val card = { listOf(R.id.listing_title, R.id.listing_status).map { activity.findViewById<TextView>(it).text.toString() } }
        DetailPage.until { card()[0].isNotEmpty() }
        assertEquals(listOf("Mountain bike, 29 inch", "$475"), card())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.like_love_buttons).visibility)

        activity.findViewById<RecyclerView>(R.id.thread_messages).getChildAt(0).performClick()
        DetailPage.until { activity.conversationId != null }
        assertEquals("CH2002-5001-5002", activity.conversationId)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.like_love_buttons).visibility)
    }
}
