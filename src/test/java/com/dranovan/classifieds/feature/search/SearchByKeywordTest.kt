package com.dranovan.classifieds.feature.search

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.SearchView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.search.SearchSteps.classifiedsResults
import com.dranovan.classifieds.feature.search.SearchSteps.started
import com.dranovan.classifieds.feature.search.SearchSteps.titles
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.feature.search.refine.SearchActivity
import com.dranovan.classifieds.fragment.ListingsFragment
import com.dranovan.classifieds.fragment.RefineGeneralFragment
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.annotation.Config

/** Search from home: the Classifieds tab's results, searched again from their magnifier by a keyword and a price range. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class SearchByKeywordTest {

    @Test
    fun aKeywordAndAPriceRangeNarrowTheResults() {
        StubBackend.start()
        val results = classifiedsResults()
        // the results' magnifier: the current results screen shows no options menu, so its list's handler is called
        results.supportFragmentManager.fragments.first { it is ListingsFragment }.onOptionsItemSelected(RoboMenuItem(R.id.action_search))
        val request = started(SearchActivity::class.java)
        val search = Robolectric.buildActivity(SearchActivity::class.java, request).setup().get()
        waitFor { search.supportFragmentManager.findFragmentByTag("refineFragment")?.view != null }
        val form = (search.supportFragmentManager.findFragmentByTag("refineFragment") as RefineGeneralFragment).requireView()
        search.findViewById<SearchView>(R.id.toolbar_search).setQuery("bike", false)
        form.findViewById<TextInputView>(R.id.edit_price_from).setText("100")
        form.findViewById<View>(R.id.button_search).performClick()
        waitFor { search.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        shadowOf(results).receiveResult(request, Activity.RESULT_OK, shadowOf(search).resultIntent)

        waitFor { titles(results).distinct() == listOf("Mountain bike, 29 inch") }
        // the wanted road bike has no price; the table and the sofa are no bikes
        assertEquals(listOf("Mountain bike, 29 inch"), titles(results).distinct())
    }
}
