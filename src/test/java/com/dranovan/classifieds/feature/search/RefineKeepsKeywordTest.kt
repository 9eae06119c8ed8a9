/*
 * Runs a keyword search for "bike" from the results' magnifier and waits until exactly the two
 * bikes show. It then picks a price-ascending sort in Refine and checks the bikes come back in
 * that order. Titles are passed through distinct(), so only the order of first appearances is
 * compared.
 */
package com.dranovan.classifieds.feature.search

import androidx.appcompat.widget.SearchView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.search.SearchSteps.classifiedsResults
import com.dranovan.classifieds.feature.search.SearchSteps.sortInRefine
import com.dranovan.classifieds.feature.search.SearchSteps.searchAgain
import com.dranovan.classifieds.feature.search.SearchSteps.titles
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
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

        // Only the sort changes here. If the keyword were dropped, other listings would come back
        // and the distinct list would not match.
        sortInRefine(results, "Price Low to High")
        val byPrice = listOf("Road bike wanted", "Mountain bike, 29 inch")
        waitFor { titles(results).distinct() == byPrice }
        assertEquals(byPrice, titles(results).distinct())
    }
}
