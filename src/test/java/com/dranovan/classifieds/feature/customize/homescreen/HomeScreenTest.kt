/*
 * Starts the app the way the launcher does, then builds home from the intent the splash screen
 * started. Once the feed has loaded, it checks that the home fragment is in place, that the
 * vertical tabs are present and that the featured sections hold the expected listings in order.
 */
package com.dranovan.classifieds.feature.customize.homescreen

import android.content.Intent
import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage.texts
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.feature.navigation.SplashActivity
import com.dranovan.classifieds.feature.navigation.nextStarted
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** The home screen the launcher opens: vertical tabs, and the feed's sections filled from the back end. */
@RunWith(HostRunner::class)
class HomeScreenTest {

    @Test
    fun theFeedShowsTheFeaturedListingsOfEachVertical() {
        StubBackend.start()
        // The same action and category the launcher sends, so the splash screen takes its launch
        // path.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // Home is built from the intent the splash screen started, so it gets whatever extras the
        // splash screen passed on.
        val home = Robolectric.buildActivity(HomeActivity::class.java, nextStarted(splash)).setup().get()
        val feed = { home.findViewById<View>(R.id.home_sections) }
        // The feed shows a loading text until its sections arrive; nothing is read before that
        // text is gone.
        waitFor { home.getString(R.string.wait_loading) !in texts(feed()) }
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.fragment_container) is HomeFragment)
        // containsAll ignores tab order and any extra tabs.
        assertTrue(texts(home.findViewById(R.id.layout_vertical_tabs)).containsAll(listOf("Classifieds", "Cars", "Homes", "Jobs")))
        val shown = texts(feed())
        assertTrue(shown.toString(), "Oak dining table with six chairs" in shown)
        // of the data's four cars and three jobs, only those featured today
        assertEquals(listOf("Featured Cars", "2019 Camry SE", "Featured Jobs", "Auto Technician"), shown.drop(shown.indexOf("Featured Cars")))
    }
}
