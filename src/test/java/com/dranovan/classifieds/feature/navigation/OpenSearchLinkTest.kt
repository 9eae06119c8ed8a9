/*
 * Follows search links from the splash to the results. The splash passes the keyword to home, and
 * home starts ResultsActivity, whose list is then read. A second link is fed to the same home
 * through `newIntent`, and the keyword on the next intent it starts is checked.
 */
package com.dranovan.classifieds.feature.navigation

import android.content.Intent
import android.net.Uri
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage.texts
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.search.srp.ResultsActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** A search link opened with the app: the splash reads its keyword and home opens the results of that search. */
@RunWith(HostRunner::class)
class OpenSearchLinkTest {

    /**
     * Home's controller is kept so that a later intent can reach this same home.
     */
    @Test
    fun aSearchLinkOpensItsResults() {
        StubBackend.start()
        // The keyword is the last segment of the path, here "lantern".
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.classifieds.example/search/keyword/lantern"))
        val splash = Robolectric.buildActivity(SplashActivity::class.java, link).setup().get()

        val homeIntent = nextStarted(splash)!!
        assertEquals(HomeActivity::class.java.name, homeIntent.component!!.className)
        val homeController = Robolectric.buildActivity(HomeActivity::class.java, homeIntent).setup()
        val home = homeController.get()
        // Home starts the results on its own after it is set up.
        val open = nextStarted(home)!!
        assertEquals(ResultsActivity::class.java.name, open.component!!.className)
        val results = Robolectric.buildActivity(ResultsActivity::class.java, open).setup().get()
        // Texts are read from the results list only, not from the whole screen.
        waitFor { "Camping lantern 1" in texts(results.findViewById(R.id.list)) }
        assertTrue(texts(results.findViewById(R.id.list)).toString(), "Camping lantern 1" in texts(results.findViewById(R.id.list)))

        // A second link while home runs reaches it as a new intent: home searches that link's keyword.
        val again = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.classifieds.example/search/keyword/tent"))
        // The second splash's hand-on is delivered to the running home as a new intent, not as a
        // fresh activity.
        homeController.newIntent(nextStarted(Robolectric.buildActivity(SplashActivity::class.java, again).setup().get())!!)
        // Only the keyword extra is checked; the second results screen is not built.
        assertEquals("tent", nextStarted(home)!!.getStringExtra("EXTRA_KEYWORD"))
    }
}
