/*
 * Signs a member in by writing the user id and logged-in flag into UserData's preferences and
 * reloading them. It then runs the account verifier against the back end that StubBackend started.
 * An id the back end does not know ends signed out, while MEMBER_ID stays signed in.
 */
package startup

import android.os.Looper
import com.dranovan.classifieds.application.KslClassifiedsApplication
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.dranovan.classifieds.host.HostRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import user.UserData

@RunWith(HostRunner::class)
class AccountVerifierTest {

    private fun signIn(app: KslClassifiedsApplication, userId: String) {
        val preferences = app.userData.preferences!!
        // commit writes synchronously, so load on the next line reads the new values.
        preferences.edit().putString(UserData.KEY_USER_ID, userId).putBoolean(UserData.KEY_LOGGED_IN, true).commit()
        app.userData.load(preferences)
    }

    private fun verify(app: KslClassifiedsApplication) {
        app.accountVerifier.verify(true)
        // Two hundred rounds of idling the main looper and sleeping 20 ms give the check about
        // four seconds. Completion is never checked, only the login status afterwards.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun anAccountTheBackEndRefusesIsSignedOutAndAKnownOneStays() {
        StubBackend.start()
        val app = RuntimeEnvironment.getApplication() as KslClassifiedsApplication

        signIn(app, "no-such-member")
        verify(app)
        assertFalse(app.userData.loginStatus)

        signIn(app, MEMBER_ID)
        verify(app)
        assertTrue(app.userData.loginStatus)
    }

    companion object {
        const val MEMBER_ID = "5001"
    }
}
