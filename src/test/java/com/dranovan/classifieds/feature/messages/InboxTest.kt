/*
 * Checks the old inbox opened from home's Messages tab, using the helpers of InboxFromHome.
 * names() lays the list out and reads each row's name. The test runs in order on one activity: it
 * checks the bar's colours, filters by tab, opens a conversation and deletes it. Each tab switch
 * and the delete change the list asynchronously, so every check waits on the list's new state
 * first.
 */
package com.dranovan.classifieds.feature.messages

import android.content.DialogInterface
import android.graphics.Color
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage
import com.dranovan.classifieds.feature.messages.InboxFromHome.names
import com.dranovan.classifieds.feature.messages.messagethread.MessageThreadActivity
import com.dranovan.classifieds.feature.navigation.nextStarted
import com.dranovan.classifieds.host.HostRunner
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

/** Home's Messages tab: the inbox lists Ann's conversations from the back end, filters them, opens and deletes one. */
@RunWith(HostRunner::class)
class InboxTest {
    @Test
    fun listsFiltersOpensAndDeletes() {
        // inbox() returns only once at least one conversation is listed, so the first names() call
        // already sees the back end's data.
        val activity = InboxFromHome.inbox()
        assertEquals(listOf("Ben"), names(activity))
        // on the primary-coloured bar: a white title, the filters' labels not in the colour behind them, the selected one (All) filled
        val bar = activity.getColor(R.color.primary)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // Only the toolbar's TextView children are collected. The expected list means exactly one
        // text child, the title, and it is white.
        assertEquals(listOf(Color.WHITE), (0 until toolbar.childCount).mapNotNull { (toolbar.getChildAt(it) as? TextView)?.currentTextColor })
        // The buttons are listed in the order All, Me, Others, Unread, which the Boolean list
        // below follows.
        val filters = listOf(R.id.tabAllButton, R.id.tabMeButton, R.id.tabOthersButton, R.id.tabUnreadButton).map { activity.findViewById<MaterialButton>(it) }
        // This takes the button's tint for its current drawable state. If that colour is not fully
        // opaque (alpha below 255), the bar colour is used instead. For example, a transparent
        // tint gives the bar colour, while an opaque fill gives the fill itself.
        val behind = { b: MaterialButton -> b.backgroundTintList!!.getColorForState(b.drawableState, 0).takeIf { Color.alpha(it) == 255 } ?: bar }
        // Only All, the selected filter, has a background that differs from the bar.
        assertEquals(listOf(true, false, false, false), filters.map { behind(it) != bar })
        // No filter's text colour equals the colour behind it, so every label stays readable.
        assertTrue(filters.none { it.currentTextColor == behind(it) })

        // Ann sells listing 3002, so Ben's question is under her listings, not under others'.
        activity.findViewById<android.view.View>(R.id.tabOthersButton).performClick()
        // The Others tab reloads asynchronously; the check waits until the list has emptied.
        DetailPage.until { names(activity).isEmpty() }
        assertEquals(emptyList<String>(), names(activity))
        activity.findViewById<android.view.View>(R.id.tabMeButton).performClick()
        DetailPage.until { names(activity).isNotEmpty() }
        assertEquals(listOf("Ben"), names(activity))
        // Once the reload has finished, the pull-to-refresh indicator must be off.
        assertFalse(activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing)

        activity.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        // Reads the intent that the row tap started, without running the thread screen.
        val opened = nextStarted(activity)
        assertEquals(MessageThreadActivity::class.java.name, opened?.component?.className)
        // The thread is told which conversation to show only through the CONVERSATION_ID extra.
        assertEquals("CH3002-5001-5002", opened?.getStringExtra("CONVERSATION_ID"))

        // Calls the delete confirmation directly with one id, which brings up the dialog whose
        // positive button confirms the delete.
        activity.confirmDelete(listOf("CH3002-5001-5002"), false)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The delete is sent to the back end and the list empties only after it answers.
        DetailPage.until { names(activity).isEmpty() }
        assertEquals(emptyList<String>(), names(activity))
    }
}
