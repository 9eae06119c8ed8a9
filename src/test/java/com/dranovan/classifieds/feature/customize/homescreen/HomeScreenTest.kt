package com.dranovan.classifieds.feature.customize.homescreen

import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage.texts
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import home.HomeFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** The home screen: vertical tabs, and the feed's sections filled from the back end. */
@RunWith(HostRunner::class)
class HomeScreenTest {

    @Test
    fun theFeedShowsTheFeaturedListingsOfEachVertical() {
        StubBackend.start()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val feed = { home.findViewById<View>(R.id.home_sections) }
        waitFor { home.getString(R.string.wait_loading) !in texts(feed()) }
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.fragment_container) is HomeFragment)
        assertTrue(texts(home.findViewById(R.id.layout_vertical_tabs)).containsAll(listOf("Classifieds", "Cars", "Homes", "Jobs")))
        assertTrue(texts(feed()).toString(), "Oak dining table with six chairs" in texts(feed()))
    }
}
