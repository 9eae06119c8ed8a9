package com.dranovan.classifieds.feature.messages

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.messages.inbox.InboxActivity
import com.dranovan.classifieds.feature.messages.messagethread.MessageThreadActivity
import com.dranovan.classifieds.feature.messages.report.ReportUserActivity
import com.dranovan.classifieds.feature.navigation.nextStarted
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The way into the messages from the app's start: Ann (5001, seller of 3002) signs in, home's Messages tab, a conversation. */
object InboxFromHome {

    fun names(inbox: InboxActivity): List<String> {
        val list = inbox.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.inbox_item_name).text.toString() }
    }

    /** Signs Ann in and opens the inbox from home's bottom bar, once Ben's conversation is listed. */
    fun inbox(): InboxActivity {
        PlaceAdFromHome.signIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_messages
        var open = nextStarted(home)
        while (open != null && open.component?.className != InboxActivity::class.java.name) open = nextStarted(home)
        val inbox = Robolectric.buildActivity(InboxActivity::class.java, open).setup().get()
        DetailPage.until { names(inbox).isNotEmpty() }
        return inbox
    }

    /** Opens the inbox's first conversation (Ben's question about Ann's truck, 3002). */
    fun thread(inbox: InboxActivity = inbox()): MessageThreadActivity {
        inbox.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val open = nextStarted(inbox)
        assertEquals(MessageThreadActivity::class.java.name, open?.component?.className)
        return Robolectric.buildActivity(MessageThreadActivity::class.java, open).setup().get()
    }

    /** The thread's rows, as shown. */
    fun rows(thread: MessageThreadActivity): List<String> {
        val list = thread.findViewById<RecyclerView>(R.id.thread_messages)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { ((list.getChildAt(it) as android.view.ViewGroup).getChildAt(0) as TextView).text.toString() }
    }

    /** The thread's Report User menu entry, once its conversation is loaded: the report screen. */
    fun report(): ReportUserActivity {
        val thread = thread()
        DetailPage.until { rows(thread).isNotEmpty() }
        shadowOf(thread).clickMenuItem(R.id.action_report_user)
        val open = nextStarted(thread)
        assertEquals(ReportUserActivity::class.java.name, open?.component?.className)
        return Robolectric.buildActivity(ReportUserActivity::class.java, open).setup().get()
    }

    /** Taps [button] on the report screen and confirms the dialog it shows. */
    fun confirm(activity: ReportUserActivity, button: Int) {
        activity.findViewById<android.widget.Button>(button).performClick()
        DetailPage.until { ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }
}
