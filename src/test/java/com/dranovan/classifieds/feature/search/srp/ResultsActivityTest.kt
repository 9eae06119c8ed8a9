package com.dranovan.classifieds.feature.search.srp

import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.search.SearchSteps.started
import com.dranovan.classifieds.feature.search.SearchSteps.texts
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/** Each vertical's tab on the home screen opens its results: the back end's listings of that vertical, newest first. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class ResultsActivityTest {

    @Test
    fun eachVerticalsTabListsItsListingsNewestFirst() {
        StubBackend.start()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // cars' and jobs' featured listing (standardFeaturedDates in data.json) first, then all newest first
        val byTab = mapOf(
            1 to listOf("Camry", "Civic", "F-150", "Camry", "Tacoma"),
            3 to listOf("Auto Technician", "Leasing Agent", "Auto Technician", "Sales Associate"),
            2 to listOf("1,150,000", "489,000", "329,000"),
        )
        for ((tab, names) in byTab) {
            home.findViewById<TabLayout>(R.id.tabs).getTabAt(tab)!!.select()
            val results = Robolectric.buildActivity(ResultsActivity::class.java, started(ResultsActivity::class.java)).setup().get()
            val list = results.findViewById<RecyclerView>(R.id.list)
            // the first of the names that each row shows, row by row
            val shown = { (0 until list.childCount).mapNotNull { row -> texts(list.getChildAt(row)).firstNotNullOfOrNull { t -> names.firstOrNull { it in t } } } }
            waitFor { shown() == names }
            assertEquals(texts(list).toString(), names, shown())
        }
    }
}
