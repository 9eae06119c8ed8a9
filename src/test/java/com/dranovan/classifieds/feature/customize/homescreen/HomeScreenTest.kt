package com.dranovan.classifieds.feature.customize.homescreen

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import home.HomeFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The home screen: vertical tabs, and the feed's sections filled from the back end. */
@RunWith(HostRunner::class)
class HomeScreenTest {

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theFeedShowsTheFeaturedListingsOfEachVertical() {
        StubBackend.start()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val feed = { home.findViewById<View>(R.id.home_sections) }
        val end = System.currentTimeMillis() + 10_000
        while (home.getString(R.string.wait_loading) in texts(feed()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.fragment_container) is HomeFragment)
        assertTrue(texts(home.findViewById(R.id.layout_vertical_tabs)).containsAll(listOf("Classifieds", "Cars", "Homes", "Jobs")))
        assertTrue(texts(feed()).toString(), "Oak dining table with six chairs" in texts(feed()))
    }
}
