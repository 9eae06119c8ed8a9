/*
 * Selects Home's third tab (index 2), builds the results it starts, and waits for three priced
 * home rows. It then twice uses searchAgain to fill the homes search form and checks which price
 * is left. The first search uses a keyword and a bedrooms pick, the second an acres pick and a
 * feature pick. The shown lambda is read again after each search, because the list's rows change
 * in place. The tall h2000dp screen matters because a RecyclerView's childCount counts only
 * laid-out rows.
 */
package com.dranovan.classifieds.feature.search.refine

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

/** Search in the homes vertical: the Homes tab's results, searched again from their magnifier on the homes form by a keyword and least bedrooms, then by acres and a special feature. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class SearchHomesTest {

    @Test
    fun aKeywordOnTheHomesFormNarrowsTheHomes() {
        StubBackend.start()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.select()
        // started skips any other screens Home started and returns the intent for the results, so
        // the results get the Homes tab's extras.
        val results = Robolectric.buildActivity(ResultsActivity::class.java, started(ResultsActivity::class.java)).setup().get()
        val list = results.findViewById<RecyclerView>(R.id.list)
        val prices = listOf("1,150,000", "489,000", "329,000")
        // Each row gives the first price contained in any of its texts, for example "$489,000"
        // gives "489,000". Rows with no price, such as headers, are dropped by mapNotNull.
        val shown = { (0 until list.childCount).mapNotNull { row -> texts(list.getChildAt(row)).firstNotNullOfOrNull { t -> prices.firstOrNull { it in t } } } }
        waitFor { shown() == prices }

        searchAgain(results) { search, form ->
            val named = listOf(R.id.button_for_sale, R.id.button_for_rent, R.id.button_new_communities, R.id.sort_title)
            // The four named controls are added after unnamed(form), so any id returned by unnamed
            // would appear first and break the equality.
            assertEquals(listOf("For sale", "For rent", "New Communities", "Sort"), unnamed(form) + named.map { form.findViewById<TextView>(it).text.toString() })
            // With submit false, the keyword only sits in the toolbar's box; it is sent when the
            // form's search button is tapped inside searchAgain.
            search.findViewById<SearchView>(R.id.toolbar_search).setQuery("canyon", false)
            pick(search, form, R.id.bedrooms_button, "4+") // its 6 bedrooms are at least 4
        }
        waitFor { shown() == listOf("1,150,000") }
        assertEquals(texts(list).toString(), listOf("1,150,000"), shown())
        // a fresh form: at least .25 acres (the app sends GTEDEC25) with a view (sent as MOUNTAINVIEW) leaves the 489,000 home alone
        searchAgain(results) { search, form ->
            pick(search, form, R.id.acres_button, ".25+")
            // Each pick opens its own picker and hands that picker's result back to the search
            // screen before the form is sent.
            pick(search, form, R.id.special_features_button, "Mountain View")
        }
        waitFor { shown() == listOf("489,000") }
        // The list's texts are passed as the message, so a failure shows what the list displayed.
        assertEquals(texts(list).toString(), listOf("489,000"), shown())
    }
}
