/*
 * Exercises the older drawer's Legal and Partners buttons. Both intents must resolve to registered
 * activities, and both screens must start their list right under the app bar. Each of Legal's five
 * rows must open a page whose bundled asset carries the row's name as its heading.
 */
package com.dranovan.classifieds.feature.about

import android.view.View
import android.widget.ListView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.navigation.SavedScreens
import com.dranovan.classifieds.feature.navigation.SavedScreens.fromDrawer
import com.dranovan.classifieds.feature.categories.CategoryPage.open
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import android.webkit.WebView
import com.dranovan.classifieds.activity.InformationViewActivity
import com.dranovan.classifieds.model.MenuListItem
import com.dranovan.classifieds.feature.categories.CategoryPage.tapAt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The older drawer's Legal and Partners buttons open registered screens; Legal lists its documents, each row shows its page. */
@RunWith(HostRunner::class)
class DrawerLegalTest {

    companion object {
        /** The back end is up when the app starts, so the saved search's categories are loaded. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            // Started once for the class, ahead of every test in it.
            StubBackend.start()
        }
    }

    @Test
    fun legalAndPartnersOpenFromTheDrawer() {
        SavedScreens.signIn()
        val packageManager = RuntimeEnvironment.getApplication().packageManager
        val partners = fromDrawer(R.id.menu_button_partners)
        // A null resolve means the intent names no activity the manifest registers.
        assertNotNull(packageManager.resolveActivity(partners, 0))
        val legalIntent = fromDrawer(R.id.menu_button_legal)
        assertNotNull(packageManager.resolveActivity(legalIntent, 0))
        val legal = open(com.dranovan.classifieds.activity.LegalActivity::class.java, legalIntent)
        for (screen in listOf(legal, open(com.dranovan.classifieds.activity.PartnersActivity::class.java, partners))) {
            // Returns the view's y on screen; getLocationOnScreen fills x then y, so index 1 is
            // taken.
            val top = { id: Int -> IntArray(2).also { screen.findViewById<View>(id).getLocationOnScreen(it) }[1] }
            // With the bar at y 0 and 56 tall, the list must start at 56: no gap and no overlap.
            assertEquals("the rows' top", top(R.id.without_drawer_app_bar) + screen.findViewById<View>(R.id.without_drawer_app_bar).height, top(R.id.list))
        }
        val rows = legal.findViewById<ListView>(R.id.list).adapter
        assertEquals(5, rows.count)
        for (row in 0 until rows.count) {
            val title = (rows.getItem(row) as MenuListItem).name
            // Taps row by row and opens each page from the intent that tap started.
            val page = open(InformationViewActivity::class.java, tapAt(legal, row))
            val url = shadowOf(page.findViewById<WebView>(R.id.content_web_view)).lastLoadedUrl
            val html = page.assets.open(url.removePrefix("file:///android_asset/")).bufferedReader().readText()
            assertTrue(url, "<h1>$title</h1>" in html)
        }
    }
}
