/*
 * Opens the Classifieds results, chooses the price-descending sort in Refine, and waits until the
 * distinct titles are the four listings in that order.
 */
package com.dranovan.classifieds.feature.search

import com.dranovan.classifieds.feature.search.SearchSteps.classifiedsResults
import com.dranovan.classifieds.feature.search.SearchSteps.sortInRefine
import com.dranovan.classifieds.feature.search.SearchSteps.titles
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Re-sort: a sort chosen in the results' refine form reorders the results. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class ResortResultsTest {

    @Test
    fun priceHighToLowReordersTheResults() {
        StubBackend.start()
        val results = classifiedsResults()
        sortInRefine(results, "Price High to Low")
        val byPrice = listOf("Leather sofa", "Mountain bike, 29 inch", "Oak dining table with six chairs", "Road bike wanted")
        // distinct() keeps each title's first appearance, so repeats further down the list do not
        // affect the order compared.
        waitFor { titles(results).distinct() == byPrice }
        assertEquals(byPrice, titles(results).distinct())
    }
}
