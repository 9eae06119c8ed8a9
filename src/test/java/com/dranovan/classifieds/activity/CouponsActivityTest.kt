package com.dranovan.classifieds.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.helper.ActivityHelper
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.ServiceListing
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import com.dranovan.classifieds.feature.details.activities.ListingDetailActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A services listing's detail opens its coupons: the ones still running, from the back end. */
@RunWith(HostRunner::class)
class CouponsActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun detailCouponsTabListsTheRunningCoupons() {
        val results = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityHelper.openListingActivity(results, null, ServiceListing().apply { id = "8001" }, null, 0)
        val detail = Robolectric.buildActivity(ListingDetailActivity::class.java, shadowOf(results).nextStartedActivity).setup().get()
        val tab = { detail.findViewById<View>(R.id.details_tab_coupons) }
        waitFor { tab()?.visibility == View.VISIBLE && tab()!!.hasOnClickListeners() }
        tab().performClick()

        val started: Intent? = shadowOf(detail).nextStartedActivity
        assertEquals(CouponsActivity::class.java.name, started?.component?.className)
        val coupons = Robolectric.buildActivity(CouponsActivity::class.java, started).setup().get()
        val shown = { texts(coupons.findViewById(android.R.id.content)) }
        waitFor { "\$25 off any repair" in shown() }
        assertTrue(shown().toString(), "\$25 off any repair" in shown())
        assertFalse("Free estimate" in shown())
    }
}
