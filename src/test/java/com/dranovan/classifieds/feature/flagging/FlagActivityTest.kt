package com.dranovan.classifieds.feature.flagging

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.details.activities.ListingDetailActivity
import com.dranovan.classifieds.helper.ActivityHelper
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** From a listing's detail page the buyer reports the listing. */
@RunWith(HostRunner::class)
class FlagActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    private fun dialogMessage(): String? =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Opens listing 2001's detail page and taps [button]; returns the screen that opens. */
    private fun <T : FragmentActivity> tapOnDetail(button: Int, screen: Class<T>): T {
        val results = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityHelper.openListingActivity(results, null, GeneralListing().apply { id = "2001" }, null, 0)
        val detail = Robolectric.buildActivity(ListingDetailActivity::class.java, shadowOf(results).nextStartedActivity).setup().get()
        waitUntil { detail.findViewById<TextView>(R.id.title)?.text?.toString() == "Oak dining table with six chairs" }
        detail.findViewById<View>(button).performClick()
        waitUntil { shadowOf(detail).peekNextStartedActivity() != null }
        val started = shadowOf(detail).nextStartedActivity
        assertEquals(screen.name, started?.component?.className)
        return Robolectric.buildActivity(screen, started).setup().get()
    }

    private fun Activity.fill(id: Int, text: String) = findViewById<TextInputView>(id).setText(text)

    @Test
    fun reportsTheListing() {
        val flag = tapOnDetail(R.id.button_flag_ad, FlagActivity::class.java)
        waitUntil { flag.findViewById<View>(R.id.edit_explanation) != null }
        flag.findViewById<ViewGroup>(R.id.fraud_type_buttons).getChildAt(0).performClick()
        flag.fill(R.id.edit_name, "Ben Cole")
        flag.fill(R.id.edit_email, "ben@example.com")
        flag.fill(R.id.edit_explanation, "The photos are from another listing.")
        flag.findViewById<View>(R.id.button_submit).performClick()
        waitUntil { dialogMessage() != null }
        assertEquals(flag.getString(R.string.our_team_of_fraud_fighters), dialogMessage())
    }
}
