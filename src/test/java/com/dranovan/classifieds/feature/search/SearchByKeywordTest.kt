package com.dranovan.classifieds.feature.search

import androidx.appcompat.widget.SearchView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.search.SearchSteps.classifiedsResults
import com.dranovan.classifieds.feature.search.SearchSteps.searchAgain
import com.dranovan.classifieds.feature.search.SearchSteps.titles
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Search from home: the Classifieds tab's results, searched again from their magnifier by a keyword and a price range. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class SearchByKeywordTest {

    @Test
    fun aKeywordAndAPriceRangeNarrowTheResults() {
        StubBackend.start()
        val results = classifiedsResults()
        searchAgain(results) { search, form ->
            search.findViewById<SearchView>(R.id.toolbar_search).setQuery("bike", false)
            form.findViewById<TextInputView>(R.id.edit_price_from).setText("100")
        }

        waitFor { titles(results).distinct() == listOf("Mountain bike, 29 inch") }
        // the wanted road bike has no price; the table and the sofa are no bikes
        assertEquals(listOf("Mountain bike, 29 inch"), titles(results).distinct())
    }
}
