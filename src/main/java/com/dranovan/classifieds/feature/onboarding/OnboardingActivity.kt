/*
 * Shows the onboarding fragment full screen with the action bar hidden, and resets the shared
 * shown flag when the activity is destroyed.
 */
package com.dranovan.classifieds.feature.onboarding

import android.os.Bundle
import androidx.fragment.app.commit
import base.BaseActivity
import com.dranovan.classifieds.R
import onboarding.OnboardingFragment

class OnboardingActivity : BaseActivity() {
    override val layoutResId = R.layout.activity_onboarding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideActionBar()

        // Uses replace, so running onCreate again after recreation leaves a single onboarding
        // fragment in the container.
        supportFragmentManager.commit { replace(R.id.container, OnboardingFragment()) }
    }

    override fun onDestroy() {
        super.onDestroy()
        shown = false
    }

    companion object {
        /**
         * Process-wide flag held in the companion; this class only clears it, in onDestroy.
         */
        var shown = false
    }
}
