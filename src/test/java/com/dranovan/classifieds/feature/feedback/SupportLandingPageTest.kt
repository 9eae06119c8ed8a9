/*
 * Opens the support landing page with the stub back end running and runs queued main-looper work.
 * It then checks the title and that each of its two entries starts the expected screen.
 */
package com.dranovan.classifieds.feature.feedback

import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Customer support's landing page, titled so, leads to the support form and to feedback. */
@RunWith(HostRunner::class)
class SupportLandingPageTest {

    @Test
    fun theLandingLeadsToSupportAndFeedback() {
        StubBackend.start()
        val landing = Robolectric.buildActivity(SupportLandingPageActivity::class.java).setup().get()
        // Runs posted work, so the title and views are in place before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("Customer Support", landing.supportActionBar?.title?.toString())

        landing.findViewById<View>(R.id.support_contact).performClick()
        // nextStartedActivity removes the intent it returns, so the second check sees only the
        // feedback start.
        assertEquals(SupportActivity::class.java.name, shadowOf(landing).nextStartedActivity?.component?.className)
        landing.findViewById<View>(R.id.support_feedback).performClick()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(landing).nextStartedActivity?.component?.className)
    }
}
