package com.dranovan.classifieds.feature.newSearch.srp

import android.app.Application
import android.content.Intent
import android.os.Looper
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import srp.SearchResultsFragment

/** The compose results screen shows the back end's listings for the search it is started with. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResultsActivityComposeTest {

    private fun results(extras: Intent.() -> Unit): SearchResultsFragment {
        StubBackend.start()
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), ResultsActivityCompose::class.java).apply(extras)
        val activity = Robolectric.buildActivity(ResultsActivityCompose::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container) as SearchResultsFragment
        val deadline = System.currentTimeMillis() + 10_000
        do {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        } while (fragment.loading && System.currentTimeMillis() < deadline)
        return fragment
    }

    @Test
    fun showsTheListingsOfTheKeywordAndCategory() {
        val fragment = results {
            putExtra("EXTRA_VERTICAL", Vertical.General.ordinal)
            putExtra("EXTRA_KEYWORD", "bike")
            putExtra("EXTRA_CATEGORY", "Sporting Goods")
        }
        assertFalse(fragment.failed)
        // The sold kids' bike is no longer offered.
        assertEquals(setOf("Mountain bike, 29 inch", "Road bike wanted"), fragment.listings.map { it.title }.toSet())
        assertEquals(2L, fragment.pageInfo.total)
    }

    @Test
    fun aSearchWithoutMatchesShowsNoListingsAndNoFailure() {
        val fragment = results {
            putExtra("EXTRA_VERTICAL", Vertical.General.ordinal)
            putExtra("EXTRA_KEYWORD", "submarine")
        }
        assertFalse(fragment.failed)
        assertTrue(fragment.listings.isEmpty())
        assertFalse(fragment.pageInfo.hasNextPage)
    }
}
