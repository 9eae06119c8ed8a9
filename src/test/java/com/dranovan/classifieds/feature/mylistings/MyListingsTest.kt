package com.dranovan.classifieds.feature.mylistings

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.UserRequestEvents
import com.dranovan.classifieds.api.event.UserResponseEvents
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.LoginInfo
import com.dranovan.classifieds.stubserver.StubBackend
import com.squareup.otto.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The home screen's My Listings: the signed-in member's listings, from the back end. */
@RunWith(HostRunner::class)
class MyListingsTest {

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun myListingsShowsTheMembersOwnListings() {
        StubBackend.start()
        val info = LoginInfo()
        info.email = "ann@example.com"
        info.password = "secret123"
        // The sign-in screen keeps the member that the back end answers with.
        val signIn = object {
            @Subscribe
            fun onLogin(response: UserResponseEvents.Login) = AppData.updateLoginInfo(response.response)
        }
        ApiBus.register(signIn)
        ApiBus.postRequestWithoutId(UserRequestEvents.Login(info))
        waitFor { AppData.currentUser.memberId == "5001" }
        ApiBus.unregister(signIn)

        val open = Intent().putExtra("EXTRA_OPEN_VIEW_TYPE", "myListings")
            .putExtra("EXTRA_OPEN_ENTITY_VERTICAL", Vertical.General.ordinal)
        val home = Robolectric.buildActivity(HomeActivity::class.java, open).setup().get()
        var started: Intent? = null
        // The home screen routes the intent it was opened with 300 ms after creation.
        waitFor { started = shadowOf(home).nextStartedActivity; started != null }
        assertEquals(MyListingsActivity::class.java.name, started?.component?.className)

        val screen = Robolectric.buildActivity(MyListingsActivity::class.java, started).setup().get()
        val list = { texts(screen.findViewById(android.R.id.content)) }
        waitFor { "Oak dining table with six chairs" in list() }
        assertTrue(list().toString(), "Oak dining table with six chairs" in list())
        assertFalse("Mountain bike, 29 inch" in list())
    }
}
