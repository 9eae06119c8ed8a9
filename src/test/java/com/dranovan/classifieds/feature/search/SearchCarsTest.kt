/*
 * Opens the Cars tab's results from the home screen and checks two searches run in turn from the
 * magnifier's form. Each row is reduced to the first of four model names found in its texts, so
 * the checks compare models shown rather than full titles. The first search adds a keyword and a
 * least model year, and asserts that the form has no unnamed fields besides Sort. The second
 * starts from a fresh form and sets only the engine size, so the earlier keyword and year no
 * longer apply.
 */
package com.dranovan.classifieds.feature.search

import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.fieldselection.FieldValueRangeSelectActivity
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

/** Search in the cars vertical: the Cars tab's results, searched again from their magnifier on the cars form by a keyword and a least model year, then by engine size. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class SearchCarsTest {

    @Test
    fun aKeywordAndAMinYearOnTheCarsFormNarrowTheCars() {
        StubBackend.start()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Selecting this tab starts the results screen, whose intent is taken on the next line.
        home.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        val results = Robolectric.buildActivity(ResultsActivity::class.java, started(ResultsActivity::class.java)).setup().get()
        val list = results.findViewById<RecyclerView>(R.id.list)
        val models = listOf("Camry", "Civic", "F-150", "Tacoma")
        // Only laid-out rows are read. A row whose texts contain none of the four names drops out,
        // and distinct() folds repeated models together.
        val shown = { (0 until list.childCount).mapNotNull { row -> texts(list.getChildAt(row)).firstNotNullOfOrNull { t -> models.firstOrNull { it in t } } }.distinct() }
        // All four models must be shown before searching, so the later narrowed lists are real
        // changes.
        waitFor { shown().size == 4 }

        searchAgain(results) { search, form ->
            assertEquals(listOf("Sort"), unnamed(form) + form.findViewById<TextView>(R.id.sort_title).text.toString())
            search.findViewById<SearchView>(R.id.toolbar_search).setQuery("toyota", false)
            pick(search, form, R.id.model_year_from_button, "2020", FieldValueRangeSelectActivity::class.java)
        }

        // the 2019 Camry is older
        waitFor { shown() == listOf("Tacoma") }
        assertEquals(texts(list).toString(), listOf("Tacoma"), shown())
        // a fresh form: the 2.0 liter engine is the Civic's
        searchAgain(results) { search, form -> pick(search, form, R.id.liters_button, "2.0") }
        waitFor { shown() == listOf("Civic") }
        assertEquals(texts(list).toString(), listOf("Civic"), shown())
    }
}
