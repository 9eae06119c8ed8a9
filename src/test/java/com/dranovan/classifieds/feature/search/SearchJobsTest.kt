package com.dranovan.classifieds.feature.search

import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.JobResponseEvents
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.search.SearchSteps.pick
import com.dranovan.classifieds.feature.search.SearchSteps.refine
import com.dranovan.classifieds.feature.search.SearchSteps.searchAgain
import com.dranovan.classifieds.feature.search.SearchSteps.started
import com.dranovan.classifieds.feature.search.SearchSteps.texts
import com.dranovan.classifieds.feature.search.SearchSteps.unnamed
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.feature.search.srp.ResultsActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import com.google.android.material.tabs.TabLayout
import com.squareup.otto.Subscribe
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Search in the jobs vertical: the Jobs tab's results and their next page, refined to an hourly pay range and then to a category, then searched again from their magnifier on the jobs form by a keyword and the time posted. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class SearchJobsTest {
    companion object {
        /** The back end is up when the app starts, so the refine's job categories are loaded. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun aKeywordOnTheJobsFormNarrowsTheJobs() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.select()
        val results = Robolectric.buildActivity(ResultsActivity::class.java, started(ResultsActivity::class.java)).setup().get()
        val list = results.findViewById<RecyclerView>(R.id.list)
        val titles = listOf("Auto Technician", "Leasing Agent", "Sales Associate")
        val rows = { (0 until list.childCount).mapNotNull { row -> texts(list.getChildAt(row)).firstOrNull { it in titles } } }
        val shown = { rows().distinct() }
        waitFor { shown().size == 3 }

        // Scrolled down, the next page brings the 13th job (a page holds 12, data.json), not the featured Auto Technician again
        val hosts = (1..10).map { "Model home host $it" }
        val byPlace = sortedMapOf<Int, String>()
        waitFor {
            for (i in 0 until list.childCount) {
                texts(list.getChildAt(i)).firstOrNull { it in titles + hosts }?.let { byPlace[list.getChildAdapterPosition(list.getChildAt(i))] = it }
            }
            list.scrollBy(0, 400)
            hosts.last() in byPlace.values
        }
        assertEquals(listOf("Auto Technician", "Leasing Agent", "Auto Technician", "Sales Associate") + hosts, byPlace.values.toList())

        // Refine: with "Pay range all" the pay boxes are hidden; Hourly 19 to 26 lists only the job whose pay reaches it
        // (host 1, 17-21), not Leasing Agent (15-18) nor host 2 (27-31)
        val paid = { texts(list).filter { it in titles + hosts }.distinct() }
        refine(results) { _, form ->
            val pay = listOf(R.id.edit_pay_from, R.id.edit_pay_to).map { form.findViewById<TextInputView>(it) }
            assertEquals(listOf(true, false, false), listOf(form.findViewById<CompoundButton>(R.id.pay_range_all_button).isChecked) + pay.map { it.isShown })
            form.findViewById<View>(R.id.pay_range_hourly_button).performClick()
            pay[0].setText("19")
            pay[1].setText("26")
        }
        waitFor { paid() == listOf("Model home host 1") }
        assertEquals(texts(list).toString(), listOf("Model home host 1"), paid())

        // Refine -> Pay range all, Category Sales: none of its jobs is featured, and once that (empty) featured answer is in, each job is listed once
        val featuredIds = object {
            var answered = false
            @Subscribe
            fun onIds(ids: JobResponseEvents.FeaturedListingIdsSearch) { answered = true }
        }
        ApiBus.register(featuredIds)
        refine(results) { refine, form ->
            form.findViewById<View>(R.id.pay_range_all_button).performClick()
            pick(refine, form, R.id.category_button, "Sales")
        }
        waitFor { featuredIds.answered && shown() == listOf("Sales Associate") }
        ApiBus.unregister(featuredIds)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Sales Associate"), rows())

        searchAgain(results) { search, form ->
            assertEquals(listOf("Sort"), unnamed(form) + form.findViewById<TextView>(R.id.sort_title).text.toString())
            search.findViewById<SearchView>(R.id.toolbar_search).setQuery("technician", false)
            pick(search, form, R.id.jobs_posted_button, "Last 7 Days")
        }
        waitFor { shown() == listOf("Auto Technician") }
        assertEquals(texts(list).toString(), listOf("Auto Technician"), shown())
    }
}
