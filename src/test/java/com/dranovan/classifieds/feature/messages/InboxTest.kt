package com.dranovan.classifieds.feature.messages

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.messages.inbox.InboxActivity
import com.dranovan.classifieds.feature.messages.messagethread.MessageThreadActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The inbox lists member 5001's conversations from the stub back end, filters them, opens and deletes one. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MessagesTestApplication::class)
class InboxTest {
    private fun settle(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    private fun names(activity: InboxActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.inbox_item_name).text.toString() }
    }

    @Test
    fun listsFiltersOpensAndDeletes() {
        val activity = Robolectric.buildActivity(InboxActivity::class.java).setup().get()
        settle { names(activity).isNotEmpty() }
        assertEquals(listOf("Ben"), names(activity))

        // Ann sells listing 3002, so Ben's question is under her listings, not under others'.
        activity.findViewById<android.view.View>(R.id.tabOthersButton).performClick()
        settle { names(activity).isEmpty() }
        assertEquals(emptyList<String>(), names(activity))
        activity.findViewById<android.view.View>(R.id.tabMeButton).performClick()
        settle { names(activity).isNotEmpty() }
        assertEquals(listOf("Ben"), names(activity))

        activity.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(MessageThreadActivity::class.java.name, opened.component?.className)
        assertEquals("CH3002-5001-5002", opened.getStringExtra("CONVERSATION_ID"))

        activity.confirmDelete(listOf("CH3002-5001-5002"), false)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle { names(activity).isEmpty() }
        assertEquals(emptyList<String>(), names(activity))
    }
}
