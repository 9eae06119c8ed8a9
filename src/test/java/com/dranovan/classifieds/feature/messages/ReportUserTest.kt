package com.dranovan.classifieds.feature.messages

import android.widget.RadioButton
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.ui.views.FormSwitch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The thread's Report User: a report with a reason goes to the back end and the screen closes. */
@RunWith(HostRunner::class)
class ReportUserTest {
    @Test
    fun reportWithReasonGoesThroughAndCloses() {
        val activity = InboxFromHome.report()
        DetailPage.until { activity.findViewById<TextView>(R.id.name).text.isNotEmpty() }
        // The inbox names the other member by first name, so the initials are one letter.
        assertEquals("B", activity.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("Block user", activity.findViewById<FormSwitch>(R.id.block_user).label.text.toString())
        activity.findViewById<RadioButton>(R.id.report_type5).performClick()
        InboxFromHome.confirm(activity, R.id.report_button)
        DetailPage.until { activity.isFinishing }
        assertTrue(activity.isFinishing)
    }
}
