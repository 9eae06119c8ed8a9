/*
 * Opens the Landscaping category from the services drawer and waits for its results to show the
 * no-results text. It then searches again, choosing Drain Cleaning in the form's category picker,
 * and waits for the plumber to be listed. The picker is built by hand from the intent the category
 * button started and its row is tapped. Its result is then handed back to the search form through
 * the shadow. The form is also checked for four star-rating filters and no unnamed fields.
 */
package com.dranovan.classifieds.feature.search

import android.app.Activity
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.feature.categories.CategoryPage.fromDrawer
import com.dranovan.classifieds.feature.categories.CategoryPage.open
import com.dranovan.classifieds.feature.categories.CategoryPage.tap
import com.dranovan.classifieds.feature.categories.ServiceCategoryListActivity
import com.dranovan.classifieds.feature.fieldselection.FieldValueSelectActivity
import com.dranovan.classifieds.feature.search.SearchSteps.searchAgain
import com.dranovan.classifieds.feature.search.SearchSteps.texts
import com.dranovan.classifieds.feature.search.SearchSteps.unnamed
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.feature.search.srp.ServiceResultsActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The services search form: its category picker offers the subcategories; searching one lists that category's businesses. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class SearchServicesTest {

    @Test
    fun aPickedSubcategoryListsItsBusinesses() {
        StubBackend.start()
        val categories = open(ServiceCategoryListActivity::class.java, fromDrawer(R.id.menu_button_services))
        // Landscaping's one business is in Provo, beyond the 25 miles around Salt Lake City that the list searches.
        val results = open(ServiceResultsActivity::class.java, tap(categories, "Landscaping")) as ServiceResultsActivity
        val shown = { texts(results.findViewById<View>(R.id.list)).joinToString() }
        // Waits on the no-results text rather than on the list, because an empty list looks the
        // same before and after the search answers.
        waitFor { PlaceAdFromHome.find(results.window.decorView, results.getString(R.string.results_no_results))?.isShown == true }
        assertFalse(shown(), "Pine Valley Plumbing" in shown())

        searchAgain(results) { search, form ->
            val ratings = listOf(R.id.rating_one_star, R.id.rating_two_star, R.id.rating_three_star, R.id.rating_four_star)
            assertEquals(listOf("1+ stars", "2+ stars", "3+ stars", "4+ stars"), unnamed(form) + ratings.map { form.findViewById<TextView>(it).text.toString() })
            form.findViewById<View>(R.id.category_button).performClick()
            // The button starts the picker for a result. Taking that request gives the intent used
            // both to build the picker and to route its answer back.
            val pick = shadowOf(search).nextStartedActivityForResult
            val picker = Robolectric.buildActivity(FieldValueSelectActivity::class.java, pick.intent).setup().get()
            // The picker fills its adapter after setup, so rows are read only once there is at
            // least one. A null adapter counts as zero.
            waitFor { (picker.adapter?.count ?: 0) > 0 }
            val rows = picker.adapter!!.visibleItems.map { it.text }
            assertEquals(listOf("Drain Cleaning", "Water Heaters", "Lawn Mowing"), rows)
            // The row is chosen by its index among the visible rows, so it is still found if the
            // order changes.
            shadowOf(picker.findViewById<ListView>(R.id.listView)).performItemClick(rows.indexOf("Drain Cleaning"))
            shadowOf(search).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        }
        waitFor { "Pine Valley Plumbing" in shown() }
        assertTrue(shown(), "Pine Valley Plumbing" in shown())
    }
}
