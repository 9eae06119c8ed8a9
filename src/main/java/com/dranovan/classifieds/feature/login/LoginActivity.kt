/*
 * Hosts the login screen: it reports the screen name "Login", inflates the shared host layout,
 * applies the login theme style and places a LoginFragment in the fragment container.
 */
package com.dranovan.classifieds.feature.login

import android.os.Bundle
import androidx.fragment.app.commit
import base.BaseActivity
import com.dranovan.classifieds.R
import com.dranovan.classifieds.fragment.LoginFragment

open class LoginActivity : BaseActivity() {
    final override val layoutId: Int
        get() = R.layout.activity_main_host

    final override suspend fun getScreenName(): String? = "Login"

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The second argument forces the login style's attributes to override values already set
        // in the activity theme.
        theme.applyStyle(R.style.KslAppTheme_Login, true)
        val navFragment = LoginFragment()

        // This runs only on first creation, because after recreation the fragment manager restores
        // the earlier fragment and adding again would stack a second copy.
        if (savedInstanceState == null) supportFragmentManager.commit {
            add(R.id.fragment_container, navFragment)
        }
    }
}
