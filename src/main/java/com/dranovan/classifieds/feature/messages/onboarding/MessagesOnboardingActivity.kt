/*
 * Sets up the toolbar and places a new OnboardingFragment in the layout's fragment container. The
 * shared isShowing flag is reset when the activity is destroyed.
 */
package com.dranovan.classifieds.feature.messages.onboarding

import android.os.Bundle
import base.BaseActivity
import com.dranovan.classifieds.R
import onboarding.OnboardingFragment

class MessagesOnboardingActivity : BaseActivity() {
    override val layoutId = R.layout.activity_messages_onboarding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        val fragment = OnboardingFragment()
        supportFragmentManager.beginTransaction().replace(R.id.onboarding_fragment_view, fragment).commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        isShowing = false
    }

    companion object {
        /**
         * Global flag held in the companion object, so it outlives any single activity instance.
         */
        var isShowing = false
    }
}
