/*
 * Signs a member in through the API bus, then checks the favourite heart on a results row and on a
 * listing's detail page. A temporary subscriber copies the login response into app data, so the
 * session exists before the results screen asks for the page and the favourites. The favourites
 * answer is delayed, so the bike's heart starts empty and must fill once it arrives. Each tap
 * flips the heart, and each state is awaited before it is asserted.
 */
package com.dranovan.classifieds.feature.search

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.UserRequestEvents
import com.dranovan.classifieds.api.event.UserResponseEvents
import com.dranovan.classifieds.feature.details.activities.ListingDetailActivity
import com.dranovan.classifieds.feature.search.SearchSteps.classifiedsResults
import com.dranovan.classifieds.feature.search.SearchSteps.started
import com.dranovan.classifieds.feature.search.SearchSteps.tapRow
import com.dranovan.classifieds.feature.search.SearchSteps.texts
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.api.LoginInfo
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.FavoriteAdView
import com.squareup.otto.Subscribe
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/** A signed-in member sees a favourite's heart filled on the results, and turns it over and back; the heart on a listing's page adds it too. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class FavoriteFromResultsTest {

    /**
     * Depth-first search of a row's view tree. Returns the first favourite view it finds, or null
     * if there is none.
     */
    private fun favoriteOf(row: View): FavoriteAdView? = when (row) {
        is FavoriteAdView -> row
        is ViewGroup -> (0 until row.childCount).firstNotNullOfOrNull { favoriteOf(row.getChildAt(it)) }
        else -> null
    }

    @Test
    fun theHeartFollowsTheBackEndsAnswer() {
        StubBackend.start()
        // Registered only while logging in, so the response fills the current user. It is
        // unregistered once the member id matches.
        val signIn = object {
            @Subscribe
            fun onLogin(response: UserResponseEvents.Login) = AppData.updateLoginInfo(response.response)
        }
        ApiBus.register(signIn)
        ApiBus.postRequestWithoutId(UserRequestEvents.Login(LoginInfo().apply { email = "ann@example.com"; password = "secret123" }))
        waitFor { AppData.currentUser.memberId == "5001" }
        ApiBus.unregister(signIn)

        // the favourites, asked for with the page, come after it
        StubBackend.setFavoritesDelay(1500)
        val results = classifiedsResults()
        val list = results.findViewById<RecyclerView>(R.id.list)
        // Looked up again on each call, because rows may be rebound between checks. The call
        // throws if no laid-out row shows the bike or if that row has no heart.
        val heart = { favoriteOf((0 until list.childCount).map { list.getChildAt(it) }.first { "Mountain bike, 29 inch" in texts(it) })!! }
        // the bike is among Ann's favourites in data.json: its heart fills once they come; each tap turns it over
        waitFor { heart().isFavorited }
        assertTrue(heart().isFavorited)
        heart().performClick()
        waitFor { !heart().isFavorited }
        assertFalse(heart().isFavorited)
        heart().performClick()
        waitFor { heart().isFavorited }
        assertTrue(heart().isFavorited)

        // the sofa, not among her favourites, from its page's heart
        tapRow(list, "Leather sofa")
        // Built from the intent the row tap started, so the detail screen opens on the sofa.
        val page = Robolectric.buildActivity(ListingDetailActivity::class.java, started(ListingDetailActivity::class.java)).setup().get()
        val pages = page.findViewById<ViewGroup>(R.id.viewPager)
        // Only the pager child that shows the sofa's text is searched for a heart. The result is
        // null until that page is laid out.
        val pageHeart = { (0 until pages.childCount).map { pages.getChildAt(it) }.firstOrNull { "Leather sofa" in texts(it) }?.let { favoriteOf(it) } }
        waitFor { pageHeart() != null }
        pageHeart()!!.performClick()
        waitFor { pageHeart()!!.isFavorited }
        assertTrue(pageHeart()!!.isFavorited)
    }
}
