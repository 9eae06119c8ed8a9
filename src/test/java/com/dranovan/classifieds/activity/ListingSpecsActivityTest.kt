package com.dranovan.classifieds.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dranovan.classifieds.R
import com.dranovan.classifieds.helper.ActivityHelper
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.CarListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The specifications tab of a car's detail page lists the car's specs. */
@RunWith(HostRunner::class)
class ListingSpecsActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun clickable(view: View?): View? = when {
        view == null -> null
        view.hasOnClickListeners() -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { clickable(view.getChildAt(it)) }
        else -> null
    }

    /** Opens [listing]'s detail page as a result row does, waits for a text holding [shown], then taps what [tap] finds. */
    private fun <T : FragmentActivity> open(listing: Listing, shown: String, tap: (Activity) -> View?, screen: Class<T>): T {
        val results = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityHelper.openListingActivity(results, null, listing, null, 0)
        val detail = Robolectric.buildActivity(ListingDetailActivity::class.java, shadowOf(results).nextStartedActivity).setup().get()
        until { texts(detail.window.decorView).any { shown in it } && tap(detail) != null }
        tap(detail)!!.performClick()
        until { shadowOf(detail).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(screen, shadowOf(detail).nextStartedActivity).setup().get()
    }

    @Test
    fun theSpecificationsTabListsTheCarsSpecs() {
        val specs = open(CarListing().apply { id = "3001" }, "Camry",
            { it.findViewById(R.id.details_tab_extra) }, ListingSpecsActivity::class.java)
        until { "4T1B11HK1KU000001" in texts(specs.findViewById(R.id.spec_table)) }
        val rows = texts(specs.findViewById(R.id.spec_table))
        assertTrue(rows.toString(), rows.containsAll(listOf("VIN:", "4T1B11HK1KU000001", "Camry")))
    }
}
