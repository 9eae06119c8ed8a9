/*
 * Opens ThreadActivity for a listing and a member with no conversation yet, then sends one of the
 * screen's suggested first messages. The intent carries the listing, the member, the vertical's
 * ordinal and a name, and the name shows up in the suggestions' text. Sending a suggestion must
 * replace the suggestions with the sent message in the list. It must also create the conversation
 * on the back end, which the test checks over HTTP afterwards.
 */
package com.dranovan.classifieds.feature.messages

import android.content.Intent
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.feature.messages.newThread.ThreadActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.net.URL

/** About a listing with no conversation yet, the screen offers first messages; sending one starts the conversation. */
@RunWith(HostRunner::class)
class NewConversationTest {
    @Test
    fun suggestedFirstMessageStartsTheConversation() {
        // signIn returns the back end's base URL, which the final HTTP check reuses.
        val backEnd = PlaceAdFromHome.signIn()
        val open = Intent(RuntimeEnvironment.getApplication(), ThreadActivity::class.java)
            .putExtra("LISTING_ID", "2002").putExtra("EXTRA_MEMBER_ID", "5002")
            .putExtra("VERTICAL", Vertical.General.ordinal).putExtra("EXTRA_NAME", "Ben")
        val thread = Robolectric.buildActivity(ThreadActivity::class.java, open).setup().get()
        val suggestions = thread.findViewById<LinearLayout>(R.id.thread_suggestions)
        // Suggestions arrive asynchronously; the wait is for at least one child view.
        DetailPage.until { suggestions.childCount > 0 }
        assertEquals(listOf("Hey Ben, is this still available?", "Hey Ben, I want to buy this.", "Hey Ben, can we meet so I can look at this?"),
            DetailPage.texts(suggestions))

        suggestions.getChildAt(0).performClick()
        val list = thread.findViewById<RecyclerView>(R.id.thread_message_list)
        // Each call measures and lays out the RecyclerView at 1080×1920 so it binds its rows
        // before their texts are read. Without a layout pass it has no children.
        val rows = { list.measure(0, 0); list.layout(0, 0, 1080, 1920); DetailPage.texts(list) }
        DetailPage.until { rows().isNotEmpty() }
        assertEquals(listOf("Hey Ben, is this still available?"), rows())
        // After a first message is sent, no suggestions remain.
        assertEquals(0, suggestions.childCount)
        // The back end's messages for the member now include the new conversation's id.
        assertTrue(URL("$backEnd/messages?memberId=5002").readText().contains("CH2002-5001-5002"))
    }
}
