/*
 * Hosts ChangePasswordFragment in the content frame of the shared partners layout, with a toolbar
 * and no options menu. It also shows the bottom navigation bar and checks its second entry on
 * every start.
 */
package com.dranovan.classifieds.feature.account

import account.ChangePasswordFragment
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dranovan.classifieds.R
import base.BaseActivity

class ChangePasswordActivity : BaseActivity() {

    var bottomNavigation: BottomNavigationView? = null

    override val layoutId: Int
        get() = R.layout.activity_partners

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.showOptionsMenu = false

        this.setupToolbar()

        // The fragment is added only on first creation; after a rotation the restored instance is
        // kept, so no duplicate is stacked.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                add(R.id.content_frame, ChangePasswordFragment(), null)
                commit()
            }
        }

        bottomNavigation = findViewById(R.id.bottom_navigation)
        findViewById<ConstraintLayout>(R.id.bottom_navigation_container)?.visibility = View.VISIBLE
        this.setupBottomNavigation()
    }

    override fun onStart() {
        super.onStart()
        bottomNavigation?.menu?.getItem(1)?.isChecked = true
    }
}
