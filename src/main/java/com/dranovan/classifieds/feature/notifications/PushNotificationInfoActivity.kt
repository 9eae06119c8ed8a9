/*
 * Shows a PushNotificationInfoFragment in the container of the shared search-results layout and
 * makes the bottom navigation visible. Each time the activity starts, it marks the second
 * navigation item as selected.
 */
package com.dranovan.classifieds.feature.notifications

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import base.BaseActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dranovan.classifieds.R
import notifications.PushNotificationInfoFragment

class PushNotificationInfoActivity : BaseActivity() {

    override fun layoutResId(): Int {
        return R.layout.activity_search_results_container_with_bottom_nav
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fragment = PushNotificationInfoFragment()

        setupViews()
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment, null)
            .commit()

        // The navigation bar is looked up after the fragment transaction is committed; the wrapper
        // is shown only if the layout contains it.
        bottomNavigation = findViewById<BottomNavigationView>(R.id.bottom_nav_container)
        val view = findViewById<ConstraintLayout>(R.id.bottom_nav_layout)
        if (view != null) {
            view.visibility = View.VISIBLE
        }
        setupBottomNavigation()
    }

    override fun onStart() {
        super.onStart()
        if(bottomNavigation != null){
            // Index 1 selects the second menu item, matching this screen's tab.
            bottomNavigation?.menu?.getItem(1)?.isChecked = true
        }
    }

    /**
     * Assigned in onCreate; it stays null if the layout has no view with that id.
     */
    var bottomNavigation: BottomNavigationView? = null

    override suspend fun pageName(): String? {

        return "Push Notification Info"
    }
}
