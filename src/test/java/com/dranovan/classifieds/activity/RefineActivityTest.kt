package com.dranovan.classifieds.activity

import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.search.SearchSteps.classifiedsResults
import com.dranovan.classifieds.feature.search.SearchSteps.pick
import com.dranovan.classifieds.feature.search.SearchSteps.refine
import com.dranovan.classifieds.feature.search.SearchSteps.titles
import com.dranovan.classifieds.feature.search.SearchSteps.unnamed
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Refine: a price range chosen in the results' refine form leaves the results priced within it; Posted, those posted within its time. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class RefineActivityTest {

    @Test
    fun aRefinedPriceRangeNarrowsTheResults() {
        StubBackend.start()
        val results = classifiedsResults()
        assertEquals(emptyList<String>(), unnamed(results.window.decorView))
        refine(results) { _, form ->
            assertEquals(emptyList<String>(), unnamed(form))
            form.findViewById<TextInputView>(R.id.edit_price_from).setText("100")
            form.findViewById<TextInputView>(R.id.edit_price_to).setText("500")
        }
        // the sofa costs 600 and the wanted road bike gives no price; the featured table comes first
        val inRange = listOf("Oak dining table with six chairs", "Mountain bike, 29 inch")
        waitFor { titles(results).distinct() == inRange }
        assertEquals(inRange, titles(results).distinct())
        // Posted's Last 24 Hours leaves out the table, posted a day ago
        refine(results) { refine, form -> pick(refine, form, R.id.ad_posted_button, "Last 24 Hours") }
        waitFor { titles(results).distinct() == inRange.drop(1) }
        assertEquals(inRange.drop(1), titles(results).distinct())
    }
}
