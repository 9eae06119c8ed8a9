/*
 * Hosts AccountFragment with an operation argument of CREATE in the shared partners layout, with a
 * toolbar and no options menu, and shows the bottom navigation bar. The fragment and its argument
 * bundle are built on every onCreate, but they are added only when there is no saved state. After
 * recreation, the restored fragment keeps its own saved arguments and the newly built instance is
 * simply dropped.
 */
package com.dranovan.classifieds.feature.account

import account.AccountFragment
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dranovan.classifieds.R
import dagger.hilt.android.AndroidEntryPoint
import base.BaseActivity
import operation.OperationType

@AndroidEntryPoint
class CreateAccountActivity : BaseActivity() {

    var bottomNavigation: BottomNavigationView? = null

    override val layoutId: Int
        get() = R.layout.activity_partners

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.showOptionsMenu = false

        this.setupToolbar()

        val accountFragment = AccountFragment().apply {
            arguments = Bundle().apply {
                // The account form's operation: CREATE selects the create flow.
                putSerializable("operation", OperationType.CREATE)
            }
        }

        // Without this guard each rotation would add another AccountFragment on top of the
        // restored one.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
            add(R.id.content_frame, accountFragment, null)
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
}
