package com.dranovan.classifieds.feature.search

import android.app.Activity
import android.view.View
import android.widget.ListView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.fieldselection.FieldValueSelectActivity
import com.dranovan.classifieds.feature.search.SearchSteps.classifiedsResults
import com.dranovan.classifieds.feature.search.SearchSteps.started
import com.dranovan.classifieds.feature.search.SearchSteps.refine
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

/** Re-sort: a sort chosen in the results' refine form reorders the results. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class ResortResultsTest {

    @Test
    fun priceHighToLowReordersTheResults() {
        StubBackend.start()
        val results = classifiedsResults()
        refine(results) { refine, form ->
            form.findViewById<View>(R.id.sort_button).performClick()
            val pick = started(FieldValueSelectActivity::class.java)
            val picker = Robolectric.buildActivity(FieldValueSelectActivity::class.java, pick).setup().get()
            waitFor { (picker.adapter?.count ?: 0) > 0 }
            val rows = picker.adapter!!.visibleItems.map { it.text }
            shadowOf(picker.findViewById<ListView>(R.id.listView)).performItemClick(rows.indexOf("Price High to Low"))
            shadowOf(refine).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        }
        val byPrice = listOf("Leather sofa", "Mountain bike, 29 inch", "Oak dining table with six chairs", "Road bike wanted")
        waitFor { titles(results).distinct() == byPrice }
        assertEquals(byPrice, titles(results).distinct())
    }
}
