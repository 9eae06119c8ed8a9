package com.dranovan.classifieds.feature.search.srp

import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.search.SearchSteps.classifiedsResults
import com.dranovan.classifieds.feature.search.SearchSteps.texts
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** Scrolling the Classifieds tab's results down to the end loads the next page of its listings. */
@RunWith(HostRunner::class)
class ResultsPagingTest {

    @Test
    fun scrollingDownLoadsTheListingsBeyondTheFirstPage() {
        StubBackend.start()
        val results = classifiedsResults()
        val list = results.findViewById<RecyclerView>(R.id.list)
        // the titles in the order the rows pass by; a page holds 12 of the 17 listings, the 13 lanterns the oldest
        val seen = LinkedHashSet<String>()
        waitFor {
            seen += texts(list).filter { it.startsWith("Camping lantern") }
            list.scrollBy(0, 400)
            seen.size == 13
        }
        assertEquals((1..13).map { "Camping lantern $it" }, seen.toList())
    }
}
