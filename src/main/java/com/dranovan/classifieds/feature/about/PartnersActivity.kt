/*
 * Hosts PartnersFragment in the content frame and shows the bottom navigation bar with its second
 * entry checked. The fragment is added only when the activity is first created. After recreation,
 * the fragment manager restores the fragment it already had.
 */
package com.dranovan.classifieds.feature.about

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dranovan.classifieds.R
import dagger.hilt.android.AndroidEntryPoint
import base.BaseActivity
import partnersfeature.PartnersFragment

@AndroidEntryPoint
class PartnersActivity : BaseActivity() {

    var bottomNavigation: BottomNavigationView? = null

    override val layoutId: Int
        get() = R.layout.activity_partners

    override suspend fun getScreenName() = "Partners Activity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setupToolbar()

        // Skipping the add when saved state exists keeps a rotation from stacking a second copy of
        // the fragment.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
            add(R.id.content_frame, PartnersFragment(), null)
            commit()
        }

        bottomNavigation = findViewById(R.id.bottom_navigation)
        findViewById<ConstraintLayout>(R.id.bottom_navigation_container)?.visibility = View.VISIBLE
        this.setupBottomNavigation()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the second navigation entry is re-checked when the user comes
        // back.
        bottomNavigation?.menu?.getItem(1)?.isChecked = true
    }
}
