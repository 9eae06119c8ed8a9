/*
 * Fills the refine form with a price from of 500 and a to of 100, then searches. It checks that
 * the refine screen stays open and that its search button is still usable.
 */
package com.dranovan.classifieds.activity

import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.search.SearchSteps.classifiedsResults
import com.dranovan.classifieds.feature.search.SearchSteps.openRefine
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** A price range whose minimum is above its maximum is refused: the results' refine form stays, ready for a fix. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class RefinePriceRangeTest {

    @Test
    fun aMinimumAboveTheMaximumIsNotSearched() {
        StubBackend.start()
        val (_, refine, form) = openRefine(classifiedsResults())

        form.findViewById<TextInputView>(R.id.edit_price_from).setText("500")
        form.findViewById<TextInputView>(R.id.edit_price_to).setText("100")
        form.findViewById<View>(R.id.button_search).performClick()

        // The wait gives a search that would close the refine screen time to do so; the assertion
        // after it requires that the screen did not finish.
        waitFor { refine.isFinishing }
        assertFalse(refine.isFinishing)
        // Still enabled, so the range can be corrected and searched again.
        assertTrue(form.findViewById<View>(R.id.button_search).isEnabled)
    }
}
