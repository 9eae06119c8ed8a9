package com.dranovan.classifieds.ui.activities

import android.app.Application
import android.content.Intent
import android.webkit.WebView
import com.dranovan.classifieds.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A page of the app's own HTML text (a listing's pet or smoking policy): titled, styled, shown. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HtmlActivityTest {

    private fun open(title: String?, html: String?) = Robolectric.buildActivity(
        HtmlActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), HtmlActivity::class.java)
            .putExtra("EXTRA_TITLE", title)
            .putExtra("EXTRA_HTML", html)
    ).setup().get()

    @Test
    fun showsTheTextUnderItsTitle() {
        val activity = open("Pet policy", "<p>Cats only</p>")
        assertEquals("Pet policy", activity.supportActionBar!!.title)
        val page = shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL
        assertEquals("file:///android_asset/html/", page.baseUrl)
        assertEquals(
            "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"styles.css\"></head>" +
                "<body><p>Cats only</p></body></html>",
            page.data)
    }

    @Test
    fun withoutTextThePageStaysBlank() {
        val activity = open("Smoking policy", "")
        assertNull(shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL)
    }
}
