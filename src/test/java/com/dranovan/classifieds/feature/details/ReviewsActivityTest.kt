/*
 * Checks that a services listing's Reviews screen shows what the stub back end holds for it. The
 * back end starts once for the whole class, the screen is opened through DetailPage's Reviews
 * button, and the test polls until the loaded review text appears before checking every expected
 * string.
 */
package com.dranovan.classifieds.feature.details

import com.dranovan.classifieds.activity.DetailPage
import com.dranovan.classifieds.activity.DetailPage.texts
import com.dranovan.classifieds.activity.DetailPage.until
import com.dranovan.classifieds.feature.details.activities.ReviewsActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

/** A services listing's reviews, opened from its detail page's Reviews button, list what the back end holds for it. */
@RunWith(HostRunner::class)
class ReviewsActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun theListingsReviewsAreListed() {
        val reviews = DetailPage.fromServices("Reviews", ReviewsActivity::class.java)
        // A lambda rather than a value, so each call walks the window again and sees rows added
        // after the asynchronous load.
        val shown = { texts(reviews.window.decorView) }
        until { "Good work" in shown() }
        assertTrue(shown().toString(), shown().containsAll(listOf("Fast and fair", "Fixed our leak the same day.", "Good work", "Reviews")))
    }
}
