/*
 * Checks the new inbox in one run, in order. It lists conversations after sign-in, switches
 * between the Others and Me tabs, and opens a conversation. It then opens the filter screen and
 * applies a filter handed back as that screen's result. rows() lays the list out before reading
 * its texts, and every state change is waited on because the list reloads asynchronously.
 */
package com.dranovan.classifieds.feature.messages

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.feature.messages.newInbox.NewInboxActivity
import com.dranovan.classifieds.feature.messages.newInbox.RefineInboxActivity
import com.dranovan.classifieds.feature.messages.newThread.ThreadActivity
import com.dranovan.classifieds.feature.navigation.nextStarted
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import inboxfilter.InboxFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The new inbox lists Ann's conversations from the back end, by tab, and opens one and the filter. */
@RunWith(HostRunner::class)
class NewInboxTest {
    /**
     * Measures with a zero, unspecified spec and lays out at a fixed 1080×1920, so the
     * RecyclerView creates its row views before DetailPage.texts reads them.
     */
    private fun rows(activity: NewInboxActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.new_inbox_list)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return DetailPage.texts(list)
    }

    @Test
    fun listsOpensAndFilters() {
        PlaceAdFromHome.signIn()
        val inbox = Robolectric.buildActivity(NewInboxActivity::class.java).setup().get()
        DetailPage.until { rows(inbox).isNotEmpty() }
        // The rows are passed as the failure message so a failing check shows what was listed.
        assertTrue(rows(inbox).toString(), "Ben" in rows(inbox))

        // Ben wrote about Ann's listing 3002: it is under her listings, not under others'.
        inbox.findViewById<View>(R.id.new_inbox_tab_others).performClick()
        DetailPage.until { rows(inbox).isEmpty() }
        assertEquals(emptyList<String>(), rows(inbox))
        inbox.findViewById<View>(R.id.new_inbox_tab_me).performClick()
        DetailPage.until { rows(inbox).isNotEmpty() }

        inbox.findViewById<RecyclerView>(R.id.new_inbox_list).getChildAt(0).performClick()
        // The thread screen is not run; only the intent the row tap started is checked.
        val thread = nextStarted(inbox)
        assertEquals(ThreadActivity::class.java.name, thread?.component?.className)
        assertEquals("CH3002-5001-5002", thread?.getStringExtra("CONVERSATION_ID"))

        // The filter screen's answer applies: no conversation about a general listing.
        inbox.findViewById<View>(R.id.new_inbox_filter).performClick()
        // Tapping the filter starts RefineInboxActivity, and that intent is kept as the request
        // that the simulated result answers.
        val refine = nextStarted(inbox)
        assertEquals(RefineInboxActivity::class.java.name, refine?.component?.className)
        // receiveResult delivers RESULT_OK with an InboxFilter for General and no message filter,
        // as if the filter screen had returned it; that screen never runs here.
        shadowOf(inbox).receiveResult(refine, Activity.RESULT_OK, Intent().putExtra("EXTRA_FILTER", InboxFilter(Vertical.General, null)))
        // No conversation is about a General listing, so applying that filter leaves the list
        // empty.
        DetailPage.until { rows(inbox).isEmpty() }
        assertEquals(emptyList<String>(), rows(inbox))
    }
}
