/*
 * Opens a rental's detail page, taps its pet-policy row and checks the HTML screen that opens. The
 * test checks its title and the page it loads, with the policy text inside the app's stylesheet
 * markup.
 */
package com.dranovan.classifieds.ui.activities

import android.webkit.WebView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.RentalHomeListing
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** A rental's pet policy, opened from its detail page: the app's own HTML page, titled, styled, shown. */
@RunWith(HostRunner::class)
class HtmlActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun showsThePetPolicyUnderItsTitle() {
        // The finder returns the pet-policy row only once it has a click listener, so the row is
        // not tapped before it is ready.
        val activity = DetailPage.open(RentalHomeListing().apply { id = "6001"; setNeedsExtraPopulate(true) }, "2 bed apartment near downtown",
            { detail -> detail.findViewById<android.view.View>(R.id.allowed_item_top_wrapper)?.takeIf { it.hasOnClickListeners() } },
            HtmlActivity::class.java)
        assertEquals(activity.getString(R.string.pet_policy), activity.supportActionBar!!.title)
        val page = shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL
        // Relative links resolve against the assets html folder, so "styles.css" loads from the
        // app's assets.
        assertEquals("file:///android_asset/html/", page.baseUrl)
        // The listing's policy text is wrapped in a fixed page that links the stylesheet.
        assertEquals(
            "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"styles.css\"></head>" +
                "<body><p>Cats only</p></body></html>",
            page.data)
    }
}
