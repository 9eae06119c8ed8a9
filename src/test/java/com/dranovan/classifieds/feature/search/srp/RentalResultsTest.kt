package com.dranovan.classifieds.feature.search.srp

import android.app.Activity
import android.view.View
import android.widget.ListView
import android.widget.TextView
import android.graphics.Color
import android.view.ViewGroup
import com.dranovan.classifieds.activity.DetailPage.unreadable
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.details.activities.ListingDetailActivity
import com.dranovan.classifieds.feature.fieldselection.FieldValueSelectActivity
import com.dranovan.classifieds.feature.search.SearchSteps.refine
import com.dranovan.classifieds.feature.search.SearchSteps.started
import com.dranovan.classifieds.feature.search.SearchSteps.tapRow
import com.dranovan.classifieds.feature.search.SearchSteps.texts
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Home's Homes tab opens the homes for sale; the results' For rent lists the rentals of the back end; a rental's page shows the date it is available; both read whole at a phone's width. */
@RunWith(HostRunner::class)
@Config(qualifiers = "w360dp-h2000dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
class RentalResultsTest {

    companion object {
        /** Up before the app starts, as the server is: the app's start stores the rentals' refine options. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun forRentListsTheRentals() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.select()
        val results = Robolectric.buildActivity(ResultsActivity::class.java, started(ResultsActivity::class.java)).setup().get()
        waitFor { texts(results.findViewById(R.id.list)).any { "$329,000" in it } }
        // the control bar: location, count and buttons each on one line within the screen
        assertEquals(emptyList<String>(), unreadable(results.findViewById(R.id.control_bar)))
        results.findViewById<View>(R.id.button_for_rent).performClick()
        val shown = { texts(results.findViewById(R.id.list)).joinToString() }
        waitFor { "2 bed apartment near downtown" in shown() }
        assertTrue(shown(), "2 bed apartment near downtown" in shown() && "House for rent, 4 bedrooms" in shown())

        // Refine's Pets picker offers the rentals' pets options; Dogs allowed leaves out the house, which allows no pets.
        refine(results) { refine, form ->
            assertEquals(listOf(false, false), listOf(R.id.by_agent, R.id.by_owner).map { form.findViewById<View>(it).isShown }) // seller type is for sale's
            form.findViewById<View>(R.id.pets_button).performClick()
            val pick = started(FieldValueSelectActivity::class.java)
            val picker = Robolectric.buildActivity(FieldValueSelectActivity::class.java, pick).setup().get()
            waitFor { (picker.adapter?.count ?: 0) > 0 }
            val list = picker.findViewById<ListView>(R.id.listView)
            val rows = (0 until picker.adapter!!.count).map { picker.adapter!!.getView(it, null, list) }
            val names = rows.map { it.findViewById<TextView>(R.id.value_name).text.toString() }
            assertEquals(listOf("Cats allowed", "Dogs allowed"), names.filter { it.isNotEmpty() })
            list.performItemClick(rows[names.indexOf("Dogs allowed")], names.indexOf("Dogs allowed"), 0)
            shadowOf(picker).clickMenuItem(R.id.menu_done)
            shadowOf(refine).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        }
        waitFor { "House for rent, 4 bedrooms" !in shown() }
        assertTrue(shown(), "2 bed apartment near downtown" in shown() && "House for rent, 4 bedrooms" !in shown())

        tapRow(results.findViewById(R.id.list), "2 bed apartment near downtown")
        val page = Robolectric.buildActivity(ListingDetailActivity::class.java, started(ListingDetailActivity::class.java)).setup().get()
        val lines = { texts(page.window.decorView).joinToString() }
        waitFor { "Available Jan 1, 2027" in lines() }
        assertTrue(lines(), "Available Jan 1, 2027" in lines())
        // its tabs not white on the white page, its bottom bar labelled, its footer rows off the screen's edges
        val tabs = page.findViewById<ViewGroup>(R.id.details_footer_tab).let { bar -> (0 until bar.childCount).map { bar.getChildAt(it) as TextView } }
        assertEquals(emptyList<String>(), tabs.filter { it.currentTextColor == Color.WHITE }.map { it.text.toString() })
        assertEquals(NavigationBarView.LABEL_VISIBILITY_LABELED, page.findViewById<BottomNavigationView>(R.id.navBar).labelVisibilityMode)
        assertEquals(emptyList<String>(), unreadable(page.findViewById(R.id.footer_container)))
    }
}
