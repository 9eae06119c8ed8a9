/*
 * Drives the newer Legal and Partners screens directly, under a plain Application so the app's own
 * startup does not run. Each screen lists its rows in a fixed order, and a row click starts
 * exactly one view intent for that row's link.
 */
package com.dranovan.classifieds.feature.about

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.ListView
import com.dranovan.classifieds.R
import models.InfoItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Legal and Partners (the current copies; the older drawer starts the older ones, nothing starts these) open the tapped row's page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AboutScreensTest {

    /**
     * Reads every adapter entry as an InfoItem; a row of another type makes the cast throw.
     */
    private fun rows(list: ListView) = (0 until list.adapter.count).map { list.adapter.getItem(it) as InfoItem }

    @Test
    fun legalOpensTheTappedDocument() {
        val activity = Robolectric.buildActivity(LegalActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.listView)
        assertEquals(listOf("Terms of Use", "Privacy Statement", "DMCA Notice", "Services Terms Of Use"), rows(list).map { it.title })

        // Position 1 is Privacy Statement, so the opened link must be that row's url.
        list.performItemClick(list, 1, 1)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(rows(list)[1].url, opened.dataString)
        // No second start is queued: one click opens one page.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun partnersOpensTheTappedLink() {
        val activity = Robolectric.buildActivity(PartnersActivity::class.java).setup().get()
        val list = activity.findViewById<ViewGroup>(R.id.content_frame).getChildAt(0) as ListView
        // The rows are only read after the main looper has run what is queued on it.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            listOf(R.string.partner_title_install_news_app, R.string.partner_title_the_memories, R.string.partner_title_destino_utah)
                .map { activity.getString(it) },
            (0 until list.adapter.count).map { list.adapter.getItem(it) })

        // Position 2 is the third partner title, whose link is the fixed address below.
        list.performItemClick(list, 2, 2)
        assertEquals("https://www.utah.com", shadowOf(activity).nextStartedActivity.dataString)
    }
}
