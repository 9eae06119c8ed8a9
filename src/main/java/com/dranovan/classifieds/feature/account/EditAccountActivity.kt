package com.dranovan.classifieds.feature.account

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.fragment.EditAccountFragment
import base.BaseActivity
import operation.OperationType

class EditAccountActivity : BaseActivity() {

    var bottomNavigation: BottomNavigationView? = null

    /**
     * This one instance is both attached to content_frame and queried in onToolbarItemSelected, so
     * the exit check reaches the visible fragment.
     */
    val fragment = EditAccountFragment()

    override val layoutId: Int
        get() = R.layout.activity_partners

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.showOptionsMenu = false

        this.setupToolbar()

        fragment.arguments = Bundle().apply {
            // EDIT makes AccountFragment open the edit flow instead of the create flow.
            putSerializable("operation", OperationType.EDIT)
        }

        supportFragmentManager.beginTransaction().apply {
            add(R.id.content_frame, fragment, null)
            commit()
        }

        bottomNavigation = findViewById(R.id.bottom_navigation)
        findViewById<ConstraintLayout>(R.id.bottom_navigation_container)?.visibility = View.VISIBLE
        this.setupBottomNavigation()
    }

    override fun onStart() {
        super.onStart()
        bottomNavigation?.menu?.getItem(1)?.isChecked = true
    }

    // The older account form that stands in for AccountFragment has no exit check: the default
    // menu handling runs.
    override fun onOptionsItemSelected(item: MenuItem): Boolean = super.onOptionsItemSelected(item)
}
