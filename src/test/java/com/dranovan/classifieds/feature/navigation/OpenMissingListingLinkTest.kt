/*
 * Opens a link to listing 2999, which the back end lacks, and checks that home shows the load's
 * error instead of opening a screen. It waits until a dialog message appears, compares it, and
 * asserts home started nothing.
 */
package com.dranovan.classifieds.feature.navigation

import android.content.Intent
import android.net.Uri
import com.dranovan.classifieds.activity.DetailPage.dialogMessage
import com.dranovan.classifieds.activity.DetailPage.until
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A link to a listing the back end lacks: home shows the load's error instead of opening it. */
@RunWith(HostRunner::class)
class OpenMissingListingLinkTest {

    /**
     * Same route as the listing-link test, with an id that is not found.
     */
    @Test
    fun aLinkToAMissingListingShowsItsLoadError() {
        StubBackend.start()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.classifieds.example/listing/2999"))
        val splash = Robolectric.buildActivity(SplashActivity::class.java, link).setup().get()

        // `nextStarted` may return null; it is handed straight to the builder without `!!`.
        val home = Robolectric.buildActivity(HomeActivity::class.java, nextStarted(splash)).setup().get()
        // Waits until a dialog shows a message.
        until { dialogMessage() != null }
        // The message is the HTTP status line as given.
        assertEquals("404 Not Found", dialogMessage())
        // No detail screen is opened after the error.
        assertNull(shadowOf(home).nextStartedActivity)
    }
}
