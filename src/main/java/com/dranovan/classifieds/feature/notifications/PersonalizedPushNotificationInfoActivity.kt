/*
 * Shows the personalized push notification fragment in a generic layout with bottom navigation,
 * reveals an accessibility detail section, and marks the second navigation item as selected
 * whenever the screen becomes visible.
 */
package com.dranovan.classifieds.feature.notifications

import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.commit

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dranovan.classifieds.R

import base.BaseActivity

import og.PersonalizedPushNotificationFragment

class PersonalizedPushNotificationInfoActivity : BaseActivity() {
    private var bottomNavigationView: BottomNavigationView? = null
    override suspend fun getScreenName() = "Personalized Push Notification"
    override val layoutId: Int get() = R.layout.activity_generic_middle_img_btm_nav
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar()
        // On first creation, the fragment is added before the bottom navigation is looked up and set up.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                add(R.id.fragment_container, PersonalizedPushNotificationFragment())
            }
        }
        bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        // The safe call skips this when the layout has no view with that id.
        findViewById<ConstraintLayout>(R.id.accessibility_view_detail_layout)?.visibility = View.VISIBLE
        setupBottomNavigation()
    }

    override fun onStart() {
        super.onStart()
        // Running in onStart re-marks the item each time the screen returns; index 1 is the second
        // menu entry.
        bottomNavigationView?.menu?.getItem(1)?.setChecked(true)
    }
}
