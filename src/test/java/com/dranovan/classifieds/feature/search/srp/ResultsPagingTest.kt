package com.dranovan.classifieds.feature.search.srp

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.search.SearchSteps.texts
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Scrolling the results list down to its end loads the next page of the search's listings. */
@RunWith(HostRunner::class)
class ResultsPagingTest {

    @Test
    fun scrollingDownLoadsTheListingsBeyondTheFirstPage() {
        StubBackend.start()
        val intent = Intent(RuntimeEnvironment.getApplication(), ResultsActivity::class.java)
            .putExtra("EXTRA_VERTICAL", Vertical.General.ordinal)
            .putExtra("EXTRA_KEYWORD", "lantern")
        val results = Robolectric.buildActivity(ResultsActivity::class.java, intent).setup().get()
        val list = results.findViewById<RecyclerView>(R.id.list)
        // the titles in the order the rows pass by; the first page holds fewer than 13
        val seen = LinkedHashSet<String>()
        waitFor {
            seen += texts(list).filter { it.startsWith("Camping lantern") }
            list.scrollBy(0, 400)
            seen.size == 13
        }
        assertEquals((1..13).map { "Camping lantern $it" }, seen.toList())
    }
}
