/*
 * Turns five web links into intents through PlaceAdFromHome.fromLink, with the stub back end
 * started first, and checks the screen each intent targets plus the extras that pick a fragment or
 * a vertical.
 */
package com.dranovan.classifieds.feature.navigation

import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.feature.login.LoginActivity
import com.dranovan.classifieds.feature.messages.inbox.InboxActivity
import com.dranovan.classifieds.feature.pal.activities.PlaceListingActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** Links to favorites, saved searches, place an ad, messages and log in: the splash hands each to home, which opens its screen. */
@RunWith(HostRunner::class)
class OpenTabLinkTest {

    @Test
    fun eachLinkOpensItsScreen() {
        StubBackend.start()
        // Each pair holds a link and the screen class it must open; the later checks rely on this
        // order, so opened[0] is the favorites link and opened[2] the sell link.
        val links = listOf(
            "https://autos.example/favorites" to SavedActivity::class.java,
            "https://www.classifieds.example/savedsearches" to SavedActivity::class.java,
            "https://jobs.classifieds.example/sell" to PlaceListingActivity::class.java,
            "https://www.classifieds.example/messages" to InboxActivity::class.java,
            "https://www.classifieds.example/login" to LoginActivity::class.java,
        )
        val opened = links.map { (link, _) -> PlaceAdFromHome.fromLink(link) }
        // Compares class names list to list, so a link that yields no intent shows as null in its
        // slot and fails the check.
        assertEquals(links.map { it.second.name }, opened.map { it?.component?.className })
        assertEquals("FRAGMENT_FAVORITE", opened[0]!!.getStringExtra("EXTRA_FRAGMENT"))
        assertEquals(Vertical.Cars.ordinal, opened[0]!!.getIntExtra("EXTRA_VERTICAL", 0))
        assertEquals("FRAGMENT_SAVED_SEARCHES", opened[1]!!.getStringExtra("EXTRA_FRAGMENT"))
        assertEquals(Vertical.Jobs.ordinal, opened[2]!!.getIntExtra("EXTRA_VERTICAL", 0))
    }
}
