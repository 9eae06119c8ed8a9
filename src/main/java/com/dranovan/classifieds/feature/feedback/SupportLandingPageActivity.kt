/*
 * Support landing screen inside the bottom navigation shell. It puts SupportLandingFragment in the
 * container, shows the bottom navigation container, and gives the page the fixed title "Customer
 * Support". On each start it marks the second menu item as checked, using the view reference kept
 * from onCreate.
 */
package com.dranovan.classifieds.feature.feedback

import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.commit
import bottomnav.BottomNavActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dranovan.classifieds.R
import feedbackui.SupportLandingFragment

class SupportLandingPageActivity : BottomNavActivity() {

    private var _bottomNav: BottomNavigationView? = null

    override val layoutId: Int
        get() = R.layout.support_landing_page_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupDefaultToolbar()

        // replace runs on every onCreate, so after recreation a new fragment takes the place of
        // any restored one.
        supportFragmentManager.commit {
            replace(R.id.fragment_container, SupportLandingFragment())
        }
        // Kept in a field because onStart needs it again. It stays null if the layout has no such
        // view, and then onStart does nothing.
        _bottomNav = findViewById(R.id.bottom_navigation)
        findViewById<ConstraintLayout>(R.id.bottom_navigation_container)?.isVisible = true
        setupBottomNavigation()
    }

    override suspend fun getPageTitle(): Any {
        return "Customer Support"
    }

    override fun onStart() {
        super.onStart()
        // Index 1 is the second menu item. It is re-checked on every onStart, which covers a
        // return from another screen.
        _bottomNav?.menu?.getItem(1)?.isChecked = true
    }
}
