package com.dranovan.classifieds.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.helper.ActivityHelper
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * A listing tapped in a result list opens the detail pager on it; its page asks the back end for
 * the listing and shows what comes back.
 */
@RunWith(HostRunner::class)
class ListingDetailActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    private fun waitFor(view: () -> TextView?, text: String) {
        val end = System.currentTimeMillis() + 10_000
        while (view()?.text?.toString() != text && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun showsTheTappedListingFilledFromTheBackEnd() {
        val results = Robolectric.buildActivity(Activity::class.java).setup().get()
        // a result row knows only the listing's id until its detail arrives
        ActivityHelper.openListingActivity(results, null, GeneralListing().apply { id = "2001" }, null, 0)
        val intent = shadowOf(results).nextStartedActivity
        val detail = Robolectric.buildActivity(ListingDetailActivity::class.java, intent).setup().get()

        waitFor({ detail.findViewById(R.id.title) }, "Oak dining table with six chairs")
        assertEquals("Oak dining table with six chairs", detail.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("Ad #2001", detail.findViewById<TextView>(R.id.ad_number).text.toString())
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.button_call_wrapper).visibility)
    }
}
