/*
 * Shows the two-factor authentication form by putting a new TwoFactorAuthFragment into the shared
 * single-fragment layout each time the activity is created.
 */
package com.dranovan.classifieds.feature.apply

import base.BaseActivity
import applyui.TwoFactorAuthFragment
import android.os.Bundle
import com.dranovan.classifieds.R

/**
 * Two-factor authentication screen.
 */
class TwoFactorAuthActivity : BaseActivity(1) {

    override val layoutResId: Int = R.layout.activity_fragment

    override suspend fun loadTitle(): String {
        return "Two-Factor Authentication"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        val twoFactorAuthFragment = TwoFactorAuthFragment()
        // Using replace rather than add means a fragment restored on recreation gives way to the
        // new one, so only one is shown.
        supportFragmentManager.beginTransaction().let { fragmentTransaction ->
            fragmentTransaction.replace(R.id.content_frame, twoFactorAuthFragment, null)
            fragmentTransaction.commit()
        }
    }

}
