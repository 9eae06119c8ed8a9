/*
 * Signs in, opens the new inbox and waits for its rows. It then marks the first conversation with
 * a long press and taps Delete in the bar that appears. The deletion is checked on screen, and
 * also on the back end through its conversations endpoint.
 */
package com.dranovan.classifieds.feature.messages

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.feature.messages.newInbox.NewInboxActivity
import com.dranovan.classifieds.host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import java.net.URL

/** A long press marks a conversation of the new inbox; Delete removes it on the back end. */
@RunWith(HostRunner::class)
class NewInboxDeleteTest {
    @Test
    fun marksAndDeletes() {
        // The returned base URL is used at the end to query the back end directly.
        val backEnd = PlaceAdFromHome.signIn()
        val inbox = Robolectric.buildActivity(NewInboxActivity::class.java).setup().get()
        val list = inbox.findViewById<RecyclerView>(R.id.new_inbox_list)
        // The list is measured and laid out on every call, so rows reflects the adapter's current
        // contents.
        val rows = { list.measure(0, 0); list.layout(0, 0, 1080, 1920); DetailPage.texts(list) }
        DetailPage.until { rows().isNotEmpty() }

        list.getChildAt(0).performLongClick()
        // The delete bar becomes visible only once a row is marked; tapping Delete before that
        // would have no marked conversation.
        DetailPage.until { inbox.findViewById<View>(R.id.new_inbox_delete_bar).visibility == View.VISIBLE }
        inbox.findViewById<View>(R.id.new_inbox_delete).performClick()
        DetailPage.until { rows().isEmpty() }
        assertEquals(emptyList<String>(), rows())
        // Checking the back end's list shows the conversation was removed there, not only hidden
        // in the adapter.
        assertFalse(URL("$backEnd/messages/conversations?memberId=5001").readText().contains("CH3002-5001-5002"))
    }
}
