/*
 * Hosts an alert-listings screen by giving the single-fragment base activity a layout and a fresh
 * AlertListingsFragment, which receives the bundle handed to createFragment as its arguments.
 */
package com.dranovan.classifieds.feature.alerts

import com.dranovan.classifieds.fragment.BaseFragment
import Yj.SingleFragmentActivity
import android.os.Bundle
import com.dranovan.classifieds.R
import dagger.hilt.android.AndroidEntryPoint
import com.dranovan.classifieds.fragment.AlertListingsFragment

@AndroidEntryPoint
class AlertListingsActivity : SingleFragmentActivity() {

  override val layoutId: Int = R.layout.a_alert_listings

  override fun createFragment(bundle: Bundle?): BaseFragment {
    val f = AlertListingsFragment()
    // The bundle goes through unchanged as the fragment's arguments, so a null bundle leaves the
    // fragment with no arguments.
    f.arguments = bundle
    return f
  }
}
