/*
 * Opens the new conversation screen on a signed-in member's car listing conversation, waits for
 * its one message, sends an answer through the input and Send, then checks the list and the back
 * end's messages for member 5002. The rows helper lays the list out before each read, so every
 * check after a wait reads fresh rows.
 */
package com.dranovan.classifieds.feature.messages

import android.content.Intent
import android.widget.EditText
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

/** The new conversation screen shows Ann's conversation with Ben and sends her answer to the back end. */
@RunWith(HostRunner::class)
class ThreadTest {
    /**
     * Measures and lays out the list in a 1080 by 1920 frame before reading it, because a
     * RecyclerView creates no row views until it has been laid out.
     */
    private fun rows(activity: ThreadActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.thread_message_list)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return DetailPage.texts(list)
    }

    @Test
    fun readsAndAnswers() {
        val backEnd = PlaceAdFromHome.signIn()
        val open = Intent(RuntimeEnvironment.getApplication(), ThreadActivity::class.java)
            .putExtra("CONVERSATION_ID", "CH3002-5001-5002").putExtra("LISTING_ID", "3002")
            .putExtra("VERTICAL", Vertical.Cars.ordinal).putExtra("EXTRA_NAME", "Ben Ortiz")
        val thread = Robolectric.buildActivity(ThreadActivity::class.java, open).setup().get()
        // The conversation loads asynchronously, so the rows are polled until the first one shows.
        DetailPage.until { rows(thread).isNotEmpty() }
        assertEquals(listOf("Is the truck still available?"), rows(thread))

        thread.findViewById<EditText>(R.id.thread_message_input).setText("Yes, come by tomorrow.")
        thread.findViewById<android.view.View>(R.id.thread_send).performClick()
        // Two rows means the answer was added after the original question, so index 1 is the
        // newest message.
        DetailPage.until { rows(thread).size == 2 }
        assertEquals("Yes, come by tomorrow.", rows(thread)[1])
        // Reads the back end directly for member 5002 to show the answer was stored there, not
        // only drawn in the list.
        assertTrue(URL("$backEnd/messages?memberId=5002").readText().contains("Yes, come by tomorrow."))
    }
}
