package com.dranovan.classifieds.feature.search

import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.search.SearchSteps.pick
import com.dranovan.classifieds.feature.search.SearchSteps.searchAgain
import com.dranovan.classifieds.feature.search.SearchSteps.started
import com.dranovan.classifieds.feature.search.SearchSteps.texts
import com.dranovan.classifieds.feature.search.SearchSteps.unnamed
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.feature.search.srp.ResultsActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/** Search in the jobs vertical: the Jobs tab's results, searched again from their magnifier on the jobs form by a keyword and the time posted. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class SearchJobsTest {

    @Test
    fun aKeywordOnTheJobsFormNarrowsTheJobs() {
        StubBackend.start()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.select()
        val results = Robolectric.buildActivity(ResultsActivity::class.java, started(ResultsActivity::class.java)).setup().get()
        val list = results.findViewById<RecyclerView>(R.id.list)
        val titles = listOf("Auto Technician", "Leasing Agent", "Sales Associate")
        val shown = { (0 until list.childCount).mapNotNull { row -> texts(list.getChildAt(row)).firstOrNull { it in titles } }.distinct() }
        waitFor { shown().size == 3 }

        searchAgain(results) { search, form ->
            assertEquals(listOf("Sort"), unnamed(form) + form.findViewById<TextView>(R.id.sort_title).text.toString())
            search.findViewById<SearchView>(R.id.toolbar_search).setQuery("technician", false)
            pick(search, form, R.id.jobs_posted_button, "Last 7 Days")
        }
        waitFor { shown() == listOf("Auto Technician") }
        assertEquals(texts(list).toString(), listOf("Auto Technician"), shown())
    }
}
