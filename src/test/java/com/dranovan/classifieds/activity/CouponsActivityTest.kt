/*
 * Opens a services listing's detail page through DetailPage.open, taps its coupons tab and checks
 * the coupons screen. The check is that one coupon is listed and another is left out.
 */
package com.dranovan.classifieds.activity

import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.coupons.CouponsActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.ServiceListing
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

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

    @Test
    fun detailCouponsTabListsTheRunningCoupons() {
        // The tap finder returns null until the tab is both visible and has a listener, so open
        // keeps waiting rather than clicking a tab that is not ready.
        val coupons = DetailPage.open(ServiceListing().apply { id = "8001" }, "Pine Valley Plumbing", { detail ->
            detail.findViewById<View>(R.id.details_tab_coupons)?.takeIf { it.visibility == View.VISIBLE && it.hasOnClickListeners() }
        }, CouponsActivity::class.java)
        val shown = { DetailPage.texts(coupons.findViewById(android.R.id.content)) }
        DetailPage.until { "\$25 off any repair" in shown() }
        assertTrue(shown().toString(), "\$25 off any repair" in shown())
        // Checked only after the wait above, so the coupon's absence is judged on a loaded list
        // rather than an empty one.
        assertFalse("Free estimate" in shown())
    }
}
