package com.dranovan.classifieds.feature.details

import android.content.Intent
import com.dranovan.classifieds.activity.DetailPage.texts
import com.dranovan.classifieds.activity.DetailPage.until
import com.dranovan.classifieds.feature.details.activities.ReviewsActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** A services listing's reviews, opened as its detail's reviews section does, list what the back end holds for it. */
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
        val intent = Intent(RuntimeEnvironment.getApplication(), ReviewsActivity::class.java).putExtra("EXTRA_LISTING_ID", "8001")
        val reviews = Robolectric.buildActivity(ReviewsActivity::class.java, intent).setup().get()
        val shown = { texts(reviews.window.decorView) }
        until { "Good work" in shown() }
        assertTrue(shown().toString(), shown().containsAll(listOf("Fast and fair", "Fixed our leak the same day.", "Good work", "Reviews")))
    }
}
