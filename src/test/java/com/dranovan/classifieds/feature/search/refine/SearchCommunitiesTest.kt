package com.dranovan.classifieds.feature.search.refine

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.search.SearchSteps.pick
import com.dranovan.classifieds.feature.search.SearchSteps.refine
import com.dranovan.classifieds.feature.search.SearchSteps.sortInRefine
import com.dranovan.classifieds.feature.search.SearchSteps.started
import com.dranovan.classifieds.feature.search.SearchSteps.texts
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.feature.search.srp.ResultsActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/** New Communities from the homes results' Communities radio: the refine's price sort orders them both ways; the refine form shows no type
 * radios of its own nor the other types' year built and seller type, each of its pickers lists its choices (none closes the app), a pick
 * shows in its row and narrows the communities, and a reopened refine keeps it beside a new pick. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class SearchCommunitiesTest {
    companion object {
        /** The back end is up when the app starts, so the communities' options and builders are stored for a reopened refine. */
        @BeforeClass
        @JvmStatic
        fun backEnd() {
            StubBackend.start()
        }
    }

    @Test
    fun newCommunitiesPickersListTheirChoices() {
        val (results, shown) = communitiesResults()
        val list = results.findViewById<RecyclerView>(R.id.list)
        sortInRefine(results, "Price High to Low") // Sunset Ridge's prices start at $450K, River Bend's (the newer, listed first) at $310K
        waitFor { shown() == listOf("Sunset Ridge", "River Bend") }
        assertEquals(listOf("Sunset Ridge", "River Bend"), shown())
        sortInRefine(results, "Price Low to High")
        waitFor { shown() == listOf("River Bend", "Sunset Ridge") }
        assertEquals(listOf("River Bend", "Sunset Ridge"), shown())
        refine(results) { refine, form ->
            assertFalse(form.findViewById<View>(R.id.button_new_communities).isShown) // the results switch the type with their own radios
            val otherTypesRows = listOf(R.id.year_built_from_button, R.id.year_built_to_button, R.id.by_agent, R.id.by_owner) // for sale's and for rent's
            assertEquals(emptyList<String>(), otherTypesRows.filter { form.findViewById<View>(it).isShown }.map { form.resources.getResourceEntryName(it) })
            for ((row, choice) in listOf(R.id.property_type_button to "Townhouse", R.id.home_builder_button to "Summit Builders",
                    R.id.bathrooms_button to "2+", R.id.square_feet_button to "1,500+")) {
                pick(refine, form, row, choice, tap = false)
            }
            pick(refine, form, R.id.bedrooms_button, "4+")
        }
        waitFor { shown() == listOf("Sunset Ridge") }
        assertEquals(texts(list).toString(), listOf("Sunset Ridge"), shown()) // River Bend has at most 3 bedrooms
        refine(results) { refine, form -> // reopened, the refine keeps the pick beside a new one
            val row = texts(form.findViewById(R.id.bedrooms_button))
            assertTrue(row.toString(), row.any { "4+" in it })
            pick(refine, form, R.id.square_feet_button, "Under 1,500")
        }
        waitFor { results.findViewById<View>(R.id.no_results_text).isShown }
        assertEquals(texts(list).toString(), emptyList<String>(), shown()) // River Bend is under 1,500 square feet, Sunset Ridge has 4 bedrooms
    }
}

/** The results' Communities, refined with a Builder pick: only that builder's communities are listed. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class SearchCommunitiesByBuilderTest {

    @Test
    fun builderPickListsOnlyThatBuildersCommunities() {
        StubBackend.start()
        val (results, shown) = communitiesResults()
        refine(results) { refine, form -> pick(refine, form, R.id.home_builder_button, "Wasatch Crest Homes") }
        waitFor { shown() == listOf("River Bend") }
        assertEquals(listOf("River Bend"), shown()) // Sunset Ridge is Summit Builders'
    }
}

/** Homes tab -> results -> the results' Communities radio, both communities listed: the results and the communities they show. */
private fun communitiesResults(): Pair<ResultsActivity, () -> List<String>> {
    val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    home.findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.select()
    val results = Robolectric.buildActivity(ResultsActivity::class.java, started(ResultsActivity::class.java)).setup().get()
    results.findViewById<View>(R.id.button_communities).performClick()
    val list = results.findViewById<RecyclerView>(R.id.list)
    val shown = { texts(list).filter { it in listOf("Sunset Ridge", "River Bend") } }
    waitFor { shown().size == 2 }
    return results to shown
}
