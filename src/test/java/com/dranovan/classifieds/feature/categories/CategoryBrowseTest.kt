/*
 * Follows the classifieds drawer button into GeneralParentCategoryListActivity and reads its two
 * top rows. It then types into the search box to check that text naming no category leaves one
 * row, and that tapping it starts a keyword search. After the search is cleared, it taps Furniture
 * to reach CategoryListActivity and Living Room to reach ResultsActivity, whose intent must carry
 * the category and subcategory as id strings. The CategoryPage steps wait for the rows to load and
 * return each intent the tap starts.
 */
package com.dranovan.classifieds.feature.categories

import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.categories.CategoryPage.fromDrawer
import com.dranovan.classifieds.feature.categories.CategoryPage.open
import com.dranovan.classifieds.feature.categories.CategoryPage.rowsOf
import com.dranovan.classifieds.feature.categories.CategoryPage.tap
import com.dranovan.classifieds.feature.categories.CategoryPage.tapAt
import com.dranovan.classifieds.feature.search.srp.ResultsActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.ui.views.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The drawer's classifieds categories, browsed down to the listings of a subcategory. */
@RunWith(HostRunner::class)
class CategoryBrowseTest {

    @Test
    fun aClassifiedsSubcategoryShowsItsListings() {
        // Started here, before the drawer screen is built, since the lists it leads to load from
        // the back end.
        StubBackend.start()
        val drawerIntent = fromDrawer(R.id.menu_button_classifieds)
        assertEquals(GeneralParentCategoryListActivity::class.java.name, drawerIntent.component?.className)
        val parents = open(GeneralParentCategoryListActivity::class.java, drawerIntent)
        assertEquals(listOf("Furniture", "Sporting Goods"), rowsOf(parents).sorted())

        // typed text that names no category offers a search of the listings for it
        val search = parents.findViewById<TextInputView>(R.id.search).editText
        search.setText("lamp")
        // The count is one, not zero, because the search offer is itself a row.
        assertEquals(1, rowsOf(parents).size)
        assertEquals("lamp", tapAt(parents, 0).getStringExtra("EXTRA_KEYWORD"))
        // The filter is cleared so that tapping by name below finds Furniture in the full list.
        search.setText("")

        val subs = open(CategoryListActivity::class.java, tap(parents, "Furniture"))
        val resultsIntent = tap(subs, "Living Room")
        assertEquals(ResultsActivity::class.java.name, resultsIntent.component?.className)
        // Ids, not names, go to the results screen: Furniture as "1" and Living Room as "12".
        assertEquals("1", resultsIntent.getStringExtra("EXTRA_CATEGORY"))
        assertEquals("12", resultsIntent.getStringExtra("EXTRA_SUBCATEGORY"))
    }
}
