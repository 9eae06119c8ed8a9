/*
 * Starts the stub back end once, signs in, and opens ListingDetailActivityCompose directly for
 * listing 2002 in the General vertical. It reads the screen's text through ComposeNodes and checks
 * the title, description and photo count, then presses Save and waits for Saved.
 */
package com.dranovan.classifieds.feature.newDetails

import android.content.Intent
import com.dranovan.classifieds.feature.rentals.ComposeNodes
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * The compose detail screen (nothing in the app starts it yet) loads its listing from the back end
 * and shows it; a signed-in member saves it to their favourites.
 */
@RunWith(HostRunner::class)
class ListingDetailActivityComposeTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun showsTheListing() {
        PlaceAdFromHome.signIn()
        // The listing id and the vertical's ordinal are the only extras the screen is given.
        val intent = Intent(RuntimeEnvironment.getApplication(), ListingDetailActivityCompose::class.java)
            .putExtra("EXTRA_LISTING_ID", "2002").putExtra("EXTRA_VERTICAL", Vertical.General.ordinal)
        val screen = ComposeNodes(Robolectric.buildActivity(ListingDetailActivityCompose::class.java, intent).setup().get())
        // Here the result of waitFor is asserted, so the test fails at this line if the title
        // never shows.
        assertTrue(screen.waitFor { "Mountain bike, 29 inch" in screen.texts() })
        assertTrue(screen.texts().toString(), "Hardtail, new tires, tuned this spring." in screen.texts())
        assertTrue(screen.texts().toString(), "Photo 1 of 1" in screen.texts())
        screen.click("Save")
        assertTrue(screen.texts().toString(), screen.waitFor { "Saved" in screen.texts() })
    }
}
