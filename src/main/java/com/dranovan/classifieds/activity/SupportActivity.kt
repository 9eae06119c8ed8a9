/*
 * Hosts the support screen and closes it once the user comes back from a mail client that the
 * support fragment started. mMailClientOpened is set on stop and cleared on resume, and
 * onActivityResult reads it in between, so the screen finishes only if it was really covered.
 * Opening the screen and each way of leaving it are logged as analytics events.
 */
package com.dranovan.classifieds.activity

import android.content.Intent
import android.os.Bundle

import com.dranovan.classifieds.R
import com.dranovan.classifieds.analytics.Analytics
import com.dranovan.classifieds.analytics.AnalyticsFormat
import com.dranovan.classifieds.fragment.SupportFragment

class SupportActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_support

    private var mMailClientOpened: Boolean = false

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)

        initActionBarClose(R.string.customer_support)

        Analytics.triggerGaEvent("support", "open", AnalyticsFormat.getMemberIdString())

        // The fragment is added only when state is null, so after recreation the restored fragment
        // is kept and no second copy is added.
        if (state == null) supportFragmentManager.beginTransaction()
            .add(R.id.content_frame, SupportFragment.create())
            .commit()
    }

    override fun onResume() {
        super.onResume()

        mMailClientOpened = false
    }

    override fun onStop() {
        super.onStop()

        mMailClientOpened = true
    }

    /**
     * onActivityResult runs before onResume, so the flag still records the stop. The screen closes
     * only for SupportFragment.ACTIVITY_REQUEST_SEND_EMAIL after it was actually covered.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // close when returning from the mail client
        if (requestCode == SupportFragment.ACTIVITY_REQUEST_SEND_EMAIL && mMailClientOpened) {
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Both the toolbar close button and the system back button log a cancel event before leaving.
     */
    override fun onActionBarBackPressed() {
        Analytics.triggerGaEvent("support", "cancel", AnalyticsFormat.getMemberIdString())
        super.onActionBarBackPressed()
    }

    public override fun onBackPressed() {
        Analytics.triggerGaEvent("support", "cancel", AnalyticsFormat.getMemberIdString())
        super.onBackPressed()
    }
}
