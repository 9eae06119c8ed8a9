/*
 * Hosts SupportFragment under a cancel toolbar and reports "support" analytics with the member id
 * label. "open" is sent when created, and "cancel" on cancel or back. The isStopped flag is set by
 * onStop and cleared by onResume. Because onActivityResult arrives before onResume, a returning
 * email request finishes the activity when the activity had been stopped. Other results go on to
 * the base class.
 */
package com.dranovan.classifieds.feature.feedback

import com.dranovan.classifieds.analytics.AnalyticsFormat
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.commit
import base.BaseActivity
import com.dranovan.classifieds.R
import dagger.hilt.android.AndroidEntryPoint
import com.dranovan.classifieds.fragment.SupportFragment

@AndroidEntryPoint
class SupportActivity : BaseActivity() {
    private var isStopped = false

    override val layoutId: Int = R.layout.support_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupCancelToolbar(R.string.support)
        // Logs "open" with the member id label every time onCreate runs.
        this.analytics.trackEvent(
            category = "support",
            action = "open",
            label = AnalyticsFormat.getMemberIdString(),
            null
        )
        val fragment = SupportFragment()
        // Adding only when no saved state exists keeps a single SupportFragment after recreation.
        // The restored one is reused.
        if (savedInstanceState == null) supportFragmentManager.commit {
            add(R.id.fragment_container, fragment)
        }
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The email request with a prior stop ends the activity. Every other case keeps the
        // default result dispatch.
        if (requestCode == SupportFragment.ACTIVITY_REQUEST_SEND_EMAIL && isStopped) {
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        isStopped = false
    }

    override fun onStop() {
        super.onStop()
        isStopped = true
    }

    /**
     * Sends the same "cancel" event as onBackPressed, but ends with finish() instead of the base
     * back handling.
     */
    override fun onCancel() {
        this.analytics.trackEvent(
            category = "support",
            action = "cancel",
            label = AnalyticsFormat.getMemberIdString(),
            null
        )
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        this.analytics.trackEvent(
            category = "support",
            action = "cancel",
            label = AnalyticsFormat.getMemberIdString(),
            null
        )
        super.onBackPressed()
    }
}
