/*
 * Hosts CheckoutFragment in R.id.fragment_root, copying the listingId, vertical,
 * hasListingDataChanged and entryType extras into its arguments, with 0 or false when an int or
 * boolean extra is absent.
 */
package com.dranovan.classifieds.feature.checkout

import android.os.Bundle
import base.BaseActivity
import checkoutflow.CheckoutFragment
import com.dranovan.classifieds.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class CheckoutActivity : BaseActivity() {
    override val layoutId: Int
        get() = R.layout.checkout_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isReady = false
        setupViews()
        // On recreation the fragment manager restores the existing fragment, so returning here
        // avoids stacking a second one; isReady and setupViews still run every time.
        if (savedInstanceState != null) return
        val checkoutFragment: CheckoutFragment
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        checkoutFragment = CheckoutFragment()
        val args = Bundle()
        args.putString("listingId", intent.getStringExtra("listingId"))
        args.putInt("vertical", intent.getIntExtra("vertical", 0))
        args.putBoolean("hasListingDataChanged", intent.getBooleanExtra("hasListingDataChanged", false))
        args.putInt("entryType", intent.getIntExtra("entryType", 0))
        checkoutFragment.arguments = args
        fragmentTransaction.replace(R.id.fragment_root, checkoutFragment)
        fragmentTransaction.commit()
    }
}
