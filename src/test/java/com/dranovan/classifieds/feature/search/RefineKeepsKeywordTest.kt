package com.dranovan.classifieds.feature.search

import android.app.Activity
import android.view.View
import android.widget.ListView
import androidx.appcompat.widget.SearchView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.fieldselection.FieldValueSelectActivity
import com.dranovan.classifieds.feature.search.SearchSteps.classifiedsResults
import com.dranovan.classifieds.feature.search.SearchSteps.refine
import com.dranovan.classifieds.feature.search.SearchSteps.searchAgain
import com.dranovan.classifieds.feature.search.SearchSteps.started
import com.dranovan.classifieds.feature.search.SearchSteps.titles
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Refine keeps the search in force: a keyword's results, re-sorted in the refine form, are still that keyword's. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class RefineKeepsKeywordTest {

    @Test
    fun aSortChosenInRefineKeepsTheKeyword() {
        StubBackend.start()
        val results = classifiedsResults()
        searchAgain(results) { search, _ -> search.findViewById<SearchView>(R.id.toolbar_search).setQuery("bike", false) }
        val bikes = setOf("Mountain bike, 29 inch", "Road bike wanted")
        waitFor { titles(results).toSet() == bikes }

        refine(results) { refine, form ->
            form.findViewById<View>(R.id.sort_button).performClick()
            val pick = started(FieldValueSelectActivity::class.java)
            val picker = Robolectric.buildActivity(FieldValueSelectActivity::class.java, pick).setup().get()
            waitFor { (picker.adapter?.count ?: 0) > 0 }
            val rows = picker.adapter!!.visibleItems.map { it.text }
            shadowOf(picker.findViewById<ListView>(R.id.listView)).performItemClick(rows.indexOf("Price Low to High"))
            shadowOf(refine).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        }
        val byPrice = listOf("Road bike wanted", "Mountain bike, 29 inch")
        waitFor { titles(results).distinct() == byPrice }
        assertEquals(byPrice, titles(results).distinct())
    }
}
