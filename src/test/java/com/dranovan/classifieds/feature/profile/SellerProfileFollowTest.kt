/*
 * Opens seller 5001's profile in the General vertical while signed out and waits for that seller's
 * listing. Tapping Follow must then show a log-in prompt instead of a Following label. The
 * prompt's Log In starts LoginActivity, and its Cancel removes the prompt.
 */
package com.dranovan.classifieds.feature.profile

import android.content.Intent
import com.dranovan.classifieds.feature.login.LoginActivity
import com.dranovan.classifieds.feature.rentals.ComposeNodes
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Following a seller's listing needs a signed-in member: signed out, the profile asks to log in instead. */
@RunWith(HostRunner::class)
class SellerProfileFollowTest {

    @Test
    fun signedOutFollowAsksToLogIn() {
        StubBackend.start()
        val open = Intent(RuntimeEnvironment.getApplication(), SellerProfileActivity::class.java)
            .putExtra("vertical", Vertical.General.ordinal).putExtra("sellerId", "5001")
        val profile = Robolectric.buildActivity(SellerProfileActivity::class.java, open).setup().get()
        val screen = ComposeNodes(profile)
        // Texts are read only once the seller's listing has arrived from the stub back end.
        screen.waitFor { screen.texts().contains("Kids bike 16 inch") }
        // Road bike wanted belongs to seller 5002, so it must not show on this profile.
        assertFalse(screen.texts().contains("Road bike wanted"))

        screen.click("Follow")
        assertTrue(screen.texts().toString(), screen.texts().contains("Log in to follow listings"))
        assertTrue(screen.texts().none { it == "Following" })
        screen.click("Log In")
        assertEquals(LoginActivity::class.java.name, shadowOf(profile).nextStartedActivity?.component?.className)
        // Cancel is pressed after Log In, and the prompt must then be gone.
        screen.click("Cancel")
        assertFalse(screen.texts().contains("Log in to follow listings"))
    }
}
