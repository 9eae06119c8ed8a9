/*
 * Hosts FeedbackFragment under a cancel toolbar and logs "feedback" analytics events: "open" on
 * create, and "cancel" on cancel or back. isStopped records whether the activity has passed
 * through onStop since its last onResume. If the email request returns while that flag is set, the
 * activity closes instead of passing the result on.
 */
package com.dranovan.classifieds.feature.feedback

import com.dranovan.classifieds.analytics.AnalyticsFormat
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.commit
import base.BaseActivity
import com.dranovan.classifieds.R
import dagger.hilt.android.AndroidEntryPoint
import com.dranovan.classifieds.fragment.FeedbackFragment

@AndroidEntryPoint
class FeedbackActivity : BaseActivity() {
    /**
     * Set in onStop and cleared in onResume. onActivityResult runs before onResume, so the flag is
     * still true when a result comes back after the activity was stopped.
     */
    private var isStopped = false

    override val layoutId: Int
        get() = R.layout.feedback_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupCancelToolbar(R.string.feedback)

        // Logs "open" each time onCreate runs, including recreation after a configuration change.
        this.analytics.trackEvent(
            "feedback",
            "open",
            AnalyticsFormat.getMemberIdString(),
            null
        )
        val feedbackFragment = FeedbackFragment()
        // The fragment is added only on first creation. On recreation the fragment manager
        // restores the earlier instance, and adding again would stack a second copy.
        if (savedInstanceState == null) supportFragmentManager.commit {
            add(R.id.fragment_container, feedbackFragment)
        }
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the email request finishes the activity, and only after a stop. Any other request
        // code, or a result that arrives without a stop, goes to the base handling.
        if (requestCode == FeedbackFragment.ACTIVITY_REQUEST_SEND_EMAIL && isStopped) {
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
     * Logs the same "cancel" event as the back press, then finishes directly.
     */
    override fun onCancel() {
        this.analytics.trackEvent(
            "feedback",
            "cancel",
            AnalyticsFormat.getMemberIdString(),
            null
        )
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        this.analytics.trackEvent(
            "feedback",
            "cancel",
            AnalyticsFormat.getMemberIdString(),
            null
        )
        super.onBackPressed()
    }
}
