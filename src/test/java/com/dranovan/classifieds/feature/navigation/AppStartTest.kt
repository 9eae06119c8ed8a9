/*
 * Starts the app as the launcher would and follows the splash to the home screen. `nextStarted`
 * drives the main looper in 100 ms steps and polls for a started intent, so delays scheduled by
 * the splash can elapse. The link tests in this package use the same helper.
 */
package com.dranovan.classifieds.feature.navigation

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** The next activity the app starts (from [from] or the application), running the main looper as a device's clock would. */
fun nextStarted(from: Activity): Intent? {
    // Wall-clock limit of 10 s, separate from the looper's own clock.
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        // Moves the looper clock 100 ms and runs whatever falls due, so a delay of 2 s needs about
        // 20 passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // An activity started through the application context is recorded on the application's
        // shadow, not the activity's, so both are checked.
        val next = shadowOf(from).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        if (next != null) return next
        // Gives background threads real time to post their results between passes.
        Thread.sleep(10)
    }
    // Null after the deadline; callers use `!!`, so the test fails at that call.
    return null
}

/** The app's start: the launcher's splash hands on to the home screen. */
@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    /**
     * The back end is started in the test itself, before the splash is built.
     */
    @Test
    fun theLauncherSplashHandsOnToTheHomeScreen() {
        StubBackend.start()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()

        // Fails here if no activity starts within the 10 s limit.
        val home = nextStarted(splash)!!
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        val screen = Robolectric.buildActivity(HomeActivity::class.java, home).setup().get()
        // Home must stay open after setup rather than finishing at once.
        assertEquals(false, screen.isFinishing)
    }
}
