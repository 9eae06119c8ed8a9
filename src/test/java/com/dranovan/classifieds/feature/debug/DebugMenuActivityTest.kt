package com.dranovan.classifieds.feature.debug

import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage
import com.dranovan.classifieds.feature.gallery.PhotoGalleryActivity
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest.Companion.logIn
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest.Companion.openMenu
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest.Companion.tap
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest.Companion.titles
import com.dranovan.classifieds.feature.navigation.nextStarted
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.logging.DebugLogger
import com.dranovan.classifieds.logging.LogEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.fakes.RoboMenuItem

/** The account menu's Debug entry, for an admin only: the debug menu opens the chosen log, which can be copied and cleared; the general log holds the app's verbose logging. */
@RunWith(HostRunner::class)
class DebugMenuActivityTest {

    @Test
    fun anAdminOpensTheChosenLogAndClearsIt() {
        StubBackend.start()
        DebugLogger.getInstance().log(Log.DEBUG, LogEntry(LogEntry.KIND_COMMERCE, "purchase a"))
        DebugLogger.getInstance().log(Log.DEBUG, LogEntry(LogEntry.KIND_COMMERCE, "purchase b"))
        val menu = openMenu()
        if ("Log Out" in titles(menu)) tap(menu, "Log Out")
        waitFor { "Log In" in titles(menu) }
        assertFalse("Debug" in titles(menu))
        tap(menu, "Log In")
        logIn(menu, "dee@example.com", "admin888")
        waitFor { "Debug" in titles(menu) }
        // The admin looks at a listing (and its photos): its page's search for the seller's other ads logs through LogHelper.
        DetailPage.open(GeneralListing().apply { id = "2001" }, "Oak dining table with six chairs",
            { DetailPage.clickable(it.findViewById(R.id.pager_photos)) }, PhotoGalleryActivity::class.java)
        tap(menu, "Debug")
        var open = nextStarted(menu)
        while (open != null && open.component?.className != DebugMenuActivity::class.java.name) open = nextStarted(menu)
        val debug = Robolectric.buildActivity(DebugMenuActivity::class.java, open).setup().get()

        // The third row is the commerce log, numbered.
        (debug.findViewById<ViewGroup>(2131362355).getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        val log = nextStarted(debug)
        assertEquals(DebugLogActivity::class.java.name, log?.component?.className)
        val activity = Robolectric.buildActivity(DebugLogActivity::class.java, log).setup().get()
        val text = activity.findViewById<TextView>(R.id.debug_log_text)
        assertEquals("1) purchase a\n2) purchase b\n", text.text.toString())

        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_copy_logs))
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("1) purchase a\n2) purchase b\n", clipboard.primaryClip!!.getItemAt(0).text.toString())
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_clear_logs))
        assertEquals("", text.text.toString())
        assertEquals(0, DebugLogger.getInstance().get(LogEntry.KIND_COMMERCE).size)
        // Only the shown log is cleared; the first row, the general log, holds the app's own verbose logging since the admin signed in.
        (debug.findViewById<ViewGroup>(2131362355).getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        val general = Robolectric.buildActivity(DebugLogActivity::class.java, nextStarted(debug)).setup().get()
        val generalText = general.findViewById<TextView>(R.id.debug_log_text).text.toString()
        assertTrue(generalText, "apiParams: " in generalText)
    }
}
