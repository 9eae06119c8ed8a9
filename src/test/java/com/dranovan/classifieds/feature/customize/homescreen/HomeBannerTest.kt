/*
 * Publishes a banner through Remote Config defaults and checks that home shows it. Home is built
 * only after the defaults task completes, and the test waits until the banner view turns visible.
 */
package com.dranovan.classifieds.feature.customize.homescreen

import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage.texts
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import remoteconfig.RemoteConfigDefaults

/** The home screen's banner: one published in Remote Config shows above the feed. */
@RunWith(HostRunner::class)
class HomeBannerTest {

    @Test
    fun aPublishedBannerShowsOnHome() {
        StubBackend.start()
        // Adds the banner key to the app's defaults map; a pair added with plus replaces any
        // existing value for that key.
        val published = FirebaseRemoteConfig.getInstance().setDefaultsAsync(
            RemoteConfigDefaults.values + ("customBannerHome" to """{"id":"spring","message":"<b>Spring sale:</b> list for free"}""")
        )
        // setDefaultsAsync returns a Task, so home is not built until it has completed.
        waitFor { published.isComplete }

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val banner = home.findViewById<View>(R.id.customBanner)
        waitFor { banner.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, banner.visibility)
        // The message's HTML tags are not shown as text: "<b>Spring sale:</b> list for free" must
        // read as "Spring sale: list for free".
        assertTrue(texts(banner).toString(), "Spring sale: list for free" in texts(banner))
    }
}
