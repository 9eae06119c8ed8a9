/*
 * Signs in through UserApi by posting a Login request on ApiBus and collecting the Login answers a
 * bus subscriber records. Setup starts the back end, initialises the context and UserApi, then
 * registers the subscriber, which teardown removes. logIn drives the paused main looper until an
 * answer is recorded and hands back the oldest one.
 */
package com.dranovan.classifieds.api

import android.app.Application
import appcontext.AppContextProvider
import android.os.Looper
import com.dranovan.classifieds.api.event.UserRequestEvents
import com.dranovan.classifieds.api.event.UserResponseEvents
import com.dranovan.classifieds.model.api.LoginInfo
import com.dranovan.classifieds.stubserver.StubBackend
import com.squareup.otto.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** Signing in through the user API against the back end: the right password signs in, a wrong one is refused with the server's words. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class UserApiLoginTest {

    /**
     * Holds answers in arrival order; logIn removes the oldest, so each call consumes one.
     */
    private val answers = mutableListOf<UserResponseEvents.Login>()
    private val listener = object {
        @Subscribe
        fun onLogin(response: UserResponseEvents.Login) {
            answers.add(response)
        }
    }

    @Before
    fun start() {
        StubBackend.start()
        // What the application does at start, until the real one builds.
        AppContextProvider.init(RuntimeEnvironment.getApplication())
        UserApi.initInstance(RuntimeEnvironment.getApplication())
        ApiBus.register(listener)
    }

    @After
    fun stop() = ApiBus.unregister(listener)

    private fun logIn(email: String, password: String): UserResponseEvents.Login {
        val info = LoginInfo()
        info.email = email
        info.password = password
        // Posted without a request id, so the answer is taken by arrival rather than matched to
        // this request.
        ApiBus.postRequestWithoutId(UserRequestEvents.Login(info))
        val until = System.currentTimeMillis() + 10_000
        // The looper is paused, so queued main-thread work, delivering the answer included, runs
        // only when idled here; polling stops after 10 seconds.
        while (answers.isEmpty() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // If no answer came in time, the list is empty and removeAt throws, failing the test.
        return answers.removeAt(0)
    }

    @Test
    fun wrongPasswordIsRefused() {
        val answer = logIn("ann@example.com", "not-her-password")
        assertTrue(answer.hasError())
        assertEquals("The email or password you entered is incorrect.", answer.errorText)
    }

    @Test
    fun rightPasswordSignsIn() {
        val answer = logIn("ann@example.com", "secret123")
        assertFalse(answer.hasError())
        assertNotNull(answer.response)
    }
}
