package com.dranovan.classifieds.feature.messages

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.messages.report.ReportUserActivity
import com.dranovan.classifieds.feature.messages.report.ReportUserViewModel
import androidx.lifecycle.ViewModelProvider
import com.dranovan.classifieds.stubserver.StubBackend
import model.Conversation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** Reporting and blocking the other member of a conversation, from the thread's report screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MessagesTestApplication::class)
class ReportUserTest {
    private val conversation = Conversation("CH3002-5001-5002", "3002", "5002", "Ben", null)

    private fun open(): ReportUserActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ReportUserActivity::class.java)
            .putExtra("EXTRA_NAME", "Ben Ortiz")
            .putExtra("EXTRA_MEMBER_ID", "5002")
            .putExtra("CONVERSATION", conversation)
            .putExtra("IS_FROM_INBOX", false)
        return Robolectric.buildActivity(ReportUserActivity::class.java, intent).setup().get()
    }

    private fun confirm(activity: ReportUserActivity, button: Int) {
        activity.findViewById<Button>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun settle(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    /** Ben writes to Ann about her listing 3002, as the member the stub back end signs in by id. */
    private fun benWrites(): Int {
        val c = URL(StubBackend.start() + "/messages?memberId=5002").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write("""{"listingId":"3002","body":"Still there?"}""".toByteArray()) }
        return c.responseCode
    }

    @Test
    fun reportWithReasonGoesThroughAndCloses() {
        val activity = open()
        assertEquals("BO", activity.findViewById<android.widget.TextView>(R.id.name).text.toString())
        activity.findViewById<RadioButton>(R.id.report_type5).performClick()
        confirm(activity, R.id.report_button)
        settle { activity.isFinishing }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun reportWithoutReasonStaysAndSaysWhy() {
        val activity = open()
        confirm(activity, R.id.report_button)
        val viewModel = ViewModelProvider(activity)[ReportUserViewModel::class.java]
        settle { viewModel.state.value?.error != null }
        assertFalse(activity.isFinishing)
        assertEquals("Choose a reason for the report.", viewModel.state.value?.error)
    }

    @Test
    fun blockedMemberCanNoLongerWrite() {
        assertEquals(200, benWrites())
        val activity = open()
        confirm(activity, R.id.block_button)
        settle { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals(403, benWrites())
    }
}
