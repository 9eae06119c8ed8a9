package com.dranovan.classifieds.feature.search

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.search.SearchSteps.started
import com.dranovan.classifieds.feature.search.SearchSteps.texts
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.feature.search.refine.SearchActivity
import com.dranovan.classifieds.feature.search.srp.ResultsActivity
import com.dranovan.classifieds.fragment.ListingsFragment
import com.dranovan.classifieds.fragment.RefineCarsFragment
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem

/** Search in the cars vertical: the Cars tab's results, searched again from their magnifier on the cars form by a keyword. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class SearchCarsTest {

    @Test
    fun aKeywordOnTheCarsFormNarrowsTheCars() {
        StubBackend.start()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        val results = Robolectric.buildActivity(ResultsActivity::class.java, started(ResultsActivity::class.java)).setup().get()
        val list = results.findViewById<RecyclerView>(R.id.list)
        val models = listOf("Camry", "Civic", "F-150", "Tacoma")
        val shown = { (0 until list.childCount).mapNotNull { row -> texts(list.getChildAt(row)).firstNotNullOfOrNull { t -> models.firstOrNull { it in t } } }.distinct() }
        waitFor { shown().size == 4 }

        // the results' magnifier: the results screen shows no options menu, so its list's handler is called
        results.supportFragmentManager.fragments.first { it is ListingsFragment }.onOptionsItemSelected(RoboMenuItem(R.id.action_search))
        val request = started(SearchActivity::class.java)
        val search = Robolectric.buildActivity(SearchActivity::class.java, request).setup().get()
        waitFor { search.supportFragmentManager.findFragmentByTag("refineFragment")?.view != null }
        val form = (search.supportFragmentManager.findFragmentByTag("refineFragment") as RefineCarsFragment).requireView()
        search.findViewById<SearchView>(R.id.toolbar_search).setQuery("toyota", false)
        form.findViewById<View>(R.id.button_search).performClick()
        waitFor { search.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        shadowOf(results).receiveResult(request, Activity.RESULT_OK, shadowOf(search).resultIntent)

        waitFor { shown() == listOf("Camry", "Tacoma") }
        assertEquals(texts(list).toString(), listOf("Camry", "Tacoma"), shown())
    }
}
