package com.dranovan.classifieds.feature.search.refine

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.fieldselection.FieldValueRangeSelectActivity
import com.dranovan.classifieds.feature.fieldselection.FieldValueSelectActivity
import com.dranovan.classifieds.feature.search.SearchSteps.pick
import com.dranovan.classifieds.feature.search.SearchSteps.openRefine
import com.dranovan.classifieds.feature.search.SearchSteps.refine
import com.dranovan.classifieds.feature.search.SearchSteps.started
import com.dranovan.classifieds.feature.search.SearchSteps.texts
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.feature.search.srp.ResultsActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** New Communities on the homes' refine form: each of its pickers lists its choices (none closes the app), a pick shows in its row,
 * and its search switches the results to New Communities with the pick applied. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class SearchCommunitiesTest {

    @Test
    fun newCommunitiesPickersListTheirChoices() {
        StubBackend.start()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.select()
        val results = Robolectric.buildActivity(ResultsActivity::class.java, started(ResultsActivity::class.java)).setup().get()
        val (request, refine, form) = openRefine(results)
        form.findViewById<View>(R.id.button_new_communities).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val select = FieldValueSelectActivity::class.java
        val range = FieldValueRangeSelectActivity::class.java
        for ((row, choice, type) in listOf(Triple(R.id.property_type_button, "Townhouse", select), Triple(R.id.home_builder_button, "Summit Builders", select),
                Triple(R.id.bathrooms_button, "2+", select), Triple(R.id.year_built_from_button, "2015", range),
                Triple(R.id.year_built_to_button, "2025", range), Triple(R.id.square_feet_button, "1,500+", select))) {
            pick(refine, form, row, choice, type, tap = false)
        }
        pick(refine, form, R.id.bedrooms_button, "4+")
        val row = texts(form.findViewById(R.id.bedrooms_button))
        assertTrue(row.toString(), row.any { "4+" in it })
        form.findViewById<View>(R.id.button_search).performClick()
        waitFor { refine.isFinishing }
        shadowOf(results).receiveResult(request, Activity.RESULT_OK, shadowOf(refine).resultIntent)
        val list = results.findViewById<RecyclerView>(R.id.list)
        val shown = { texts(list).filter { it in listOf("Sunset Ridge", "River Bend") } }
        waitFor { shown().isNotEmpty() }
        assertEquals(texts(list).toString(), listOf("Sunset Ridge"), shown()) // River Bend has at most 3 bedrooms
        assertTrue(results.findViewById<RadioButton>(R.id.button_communities).isChecked)
    }
}

/** The results' Communities, refined with a Builder pick: only that builder's communities are listed. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class SearchCommunitiesByBuilderTest {

    @Test
    fun builderPickListsOnlyThatBuildersCommunities() {
        StubBackend.start()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.select()
        val results = Robolectric.buildActivity(ResultsActivity::class.java, started(ResultsActivity::class.java)).setup().get()
        results.findViewById<View>(R.id.button_communities).performClick()
        val list = results.findViewById<RecyclerView>(R.id.list)
        val shown = { texts(list).filter { it in listOf("Sunset Ridge", "River Bend") } }
        waitFor { shown().size == 2 }
        refine(results) { refine, form -> pick(refine, form, R.id.home_builder_button, "Wasatch Crest Homes") }
        waitFor { shown() == listOf("River Bend") }
        assertEquals(texts(list).toString(), listOf("River Bend"), shown()) // Sunset Ridge is Summit Builders'
    }
}
