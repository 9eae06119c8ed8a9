package com.dranovan.classifieds.feature.search.refine

import android.content.Intent
import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.search.SearchSteps.started
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.feature.search.srp.ResultsActivity
import com.dranovan.classifieds.fragment.RefineHomesFragment
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** A communities search goes on to new results as Homes, its kind of homes given as the search type. */
@RunWith(HostRunner::class)
class SearchHomesTest {

    @Test
    fun aCommunitiesSearchOpensHomesResultsOfThatType() {
        StubBackend.start()
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)
            .putExtra("EXTRA_VERTICAL", Vertical.Communities.ordinal).putExtra("EXTRA_CREATE_RESULTS_ACTIVITY", false)
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        waitFor { search.supportFragmentManager.findFragmentByTag("refineFragment")?.view != null }
        val form = search.supportFragmentManager.findFragmentByTag("refineFragment") as RefineHomesFragment
        form.requireView().findViewById<View>(R.id.button_search).performClick()
        waitFor { search.isFinishing }

        val results = started(ResultsActivity::class.java)
        assertEquals(Vertical.Homes.ordinal, results.getIntExtra("EXTRA_VERTICAL", -1))
        assertEquals(0, results.getIntExtra("EXTRA_SEARCH_TYPE", -1))
    }
}
