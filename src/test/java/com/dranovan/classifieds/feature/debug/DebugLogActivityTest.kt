package com.dranovan.classifieds.feature.debug

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.logging.DebugLogger
import com.dranovan.classifieds.logging.LogEntry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem

/** The debug log screen shows the chosen log of the app's DebugLogger; copy and clear act on it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DebugLogActivityTest {

    @After
    fun clearLogs() = listOf(LogEntry.KIND_GENERAL, LogEntry.KIND_ANALYTICS, LogEntry.KIND_COMMERCE)
        .forEach { DebugLogger.getInstance().clear(it) }

    private fun open(kind: Int?) = Robolectric.buildActivity(
        DebugLogActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), DebugLogActivity::class.java).apply {
            if (kind != null) putExtra("EXTRA_DEBUG_KIND", kind)
        }).setup().get()

    @Test
    fun showsTheChosenLogAndClearsIt() {
        DebugLogger.getInstance().log(Log.DEBUG, LogEntry(LogEntry.KIND_COMMERCE, "purchase a"))
        DebugLogger.getInstance().log(Log.DEBUG, LogEntry(LogEntry.KIND_COMMERCE, "purchase b"))
        DebugLogger.getInstance().log(Log.DEBUG, LogEntry(LogEntry.KIND_GENERAL, "general"))
        val activity = open(LogEntry.KIND_COMMERCE)
        val text = activity.findViewById<TextView>(R.id.debug_log_text)
        // The commerce log is numbered.
        assertEquals("1) purchase a\n2) purchase b\n", text.text.toString())

        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_copy_logs))
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("1) purchase a\n2) purchase b\n", clipboard.primaryClip!!.getItemAt(0).text.toString())

        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_clear_logs))
        assertEquals("", text.text.toString())
        assertEquals(0, DebugLogger.getInstance().get(LogEntry.KIND_COMMERCE).size)
        // Only the shown log is cleared.
        assertEquals(1, DebugLogger.getInstance().get(LogEntry.KIND_GENERAL).size)
    }

    @Test
    fun withoutAKindTheAnalyticsLogIsShownUnnumbered() {
        DebugLogger.getInstance().log(Log.DEBUG, LogEntry(LogEntry.KIND_ANALYTICS, "screen view"))
        val activity = open(null)
        assertEquals("screen view\n", activity.findViewById<TextView>(R.id.debug_log_text).text.toString())
    }
}
