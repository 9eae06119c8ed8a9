/*
 * Shows the coupons for a listing passed in the intent. It binds a ListView to a CouponsAdapter
 * and logs a coupon click event, labelled "local|" plus the formatted location, or plain "local"
 * when no location is known. It then collects the view model's coupons into the adapter and asks
 * the view model to load them by listing id and vertical. Collection starts before the load
 * request, so the first list the load produces reaches the adapter.
 */
package com.dranovan.classifieds.feature.coupons

import analytics.AnalyticsHelpers
import analytics.AnalyticsTrackerImpl
import android.os.Bundle
import android.view.View
import android.widget.ListView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.coupons.viewmodels.CouponsViewModel
import couponlist.CouponsAdapter
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import analytics.locationName
import com.dranovan.classifieds.model.Listing

@AndroidEntryPoint
class CouponsActivity : BaseActivity() {
    private val viewModel: CouponsViewModel by viewModels()
    private var couponList: ListView? = null
    private var hasLoaded = false
    private var requested = false
    private var couponsAdapter: CouponsAdapter? = null
    override val layoutResId: Int
        get() = R.layout.activity_coupons
    private var listing: Listing? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        withToolbar = true
        setToolbarTitleRes(R.string.coupons)
        scrollable = false
        listing = intent.getSerializableExtra("EXTRA_LISTING") as Listing?
        couponList = findViewById<View>(R.id.coupons_list_view) as ListView
        couponsAdapter = CouponsAdapter(this, this)
        couponList?.adapter = couponsAdapter

        (appConfigStore as AnalyticsTrackerImpl).trackEvent(
            "coupon|click",
            listing?.locationName()?.let { "local|" + AnalyticsHelpers.formatValue(it) } ?: "local",
            AnalyticsHelpers.listingCategory(listing),
            AnalyticsHelpers.listingLabel(listing)
        )

        // The collector runs in the lifecycle scope, so it stops when the activity is destroyed.
        // Each emission replaces the adapter's whole coupon list.
        lifecycleScope.launch {
            viewModel.coupons.collect {
                couponsAdapter?.coupons = it
            }
        }

        // Because requested is set before loading, a repeat pass in the same instance sends no
        // second request. With no listing, no load is made.
        if (!hasLoaded && !requested) {
            requested = true
            listing?.let {
                viewModel.load(it.id, it.vertical)
            }
        }
    }
}
