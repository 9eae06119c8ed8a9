/*
 * Builds SellerProfileActivity with the General vertical's ordinal and seller 5002, then waits for
 * that seller's listings. It checks that the two expected titles are present and that a title from
 * another seller is absent. Tapping one title must start ListingDetailActivity.
 */
package com.dranovan.classifieds.feature.profile

import android.content.Intent
import com.dranovan.classifieds.feature.details.activities.ListingDetailActivity
import com.dranovan.classifieds.feature.rentals.ComposeNodes
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A seller's profile (opened as a listing's seller link would) lists that seller's ads; a tapped one opens. */
@RunWith(HostRunner::class)
class SellerProfileTest {

    @Test
    fun theSellersListingsShowAndOpen() {
        StubBackend.start()
        val open = Intent(RuntimeEnvironment.getApplication(), SellerProfileActivity::class.java)
            .putExtra("vertical", Vertical.General.ordinal).putExtra("sellerId", "5002")
        val profile = Robolectric.buildActivity(SellerProfileActivity::class.java, open).setup().get()
        val screen = ComposeNodes(profile)
        // Waiting on one title keeps the texts() read below from running before the list has
        // loaded.
        screen.waitFor { screen.texts().contains("Road bike wanted") }
        val texts = screen.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Mountain bike, 29 inch", "Road bike wanted")))
        assertTrue(texts.toString(), texts.none { it == "Oak dining table with six chairs" })

        screen.click("Road bike wanted")
        // nextStartedActivity is the intent the tap started, and only its target class is checked.
        assertEquals(ListingDetailActivity::class.java.name, shadowOf(profile).nextStartedActivity?.component?.className)
    }
}
