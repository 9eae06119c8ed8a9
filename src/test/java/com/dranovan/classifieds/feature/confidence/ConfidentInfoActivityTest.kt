package com.dranovan.classifieds.feature.confidence

import android.content.Intent
import com.dranovan.classifieds.feature.rentals.ComposeNodes
import com.dranovan.classifieds.host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The buy-with-confidence screen (nothing in the app starts it yet) offers to call the seller it was given, and no e-mail without one, also after a rotation. */
@RunWith(HostRunner::class)
class ConfidentInfoActivityTest {

    @Test
    fun callsTheSeller() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ConfidentInfoActivity::class.java)
            .putExtra("EXTRA_LISTING_ID", "2002").putExtra("EXTRA_MEMBER_ID", "5002").putExtra("EXTRA_SELLER_PHONE", "801-555-0100")
        val activity = Robolectric.buildActivity(ConfidentInfoActivity::class.java, intent).setup().recreate().get()
        val screen = ComposeNodes(activity)
        assertEquals("Buy with Confidence", activity.supportActionBar?.title)
        screen.click("Call 801-555-0100")
        assertEquals("tel:801-555-0100", shadowOf(activity).nextStartedActivity.data.toString())
        assertTrue(screen.texts().none { it.startsWith("Email") })
    }
}
