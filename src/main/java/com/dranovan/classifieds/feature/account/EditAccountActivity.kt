/*
 * Hosts AccountFragment with operation EDIT under the tag "account_fragment", and sends toolbar
 * menu selections through the fragment's view model before default handling. The fragment property
 * looks the fragment up by that tag first. After recreation it therefore resolves to the instance
 * the fragment manager restored, not a fresh one. The tag used in onCreate and the tag used in the
 * lookup must stay identical.
 */
package com.dranovan.classifieds.feature.account

import account.AccountFragment
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dranovan.classifieds.R
import base.BaseActivity
import operation.OperationType

class EditAccountActivity : BaseActivity() {

    var bottomNavigation: BottomNavigationView? = null

    /**
     * The lazy value is fixed on first access. With no saved state, that access is in onCreate
     * before the add, so the lookup misses and a new fragment is made. After restore, the lookup
     * finds the existing one.
     */
    val fragment: AccountFragment by lazy {
        supportFragmentManager.findFragmentByTag("account_fragment") as? AccountFragment ?: AccountFragment()
    }

    override val layoutId: Int
        get() = R.layout.activity_partners

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.showOptionsMenu = false

        this.setupToolbar()

        if (savedInstanceState == null) {
            // Arguments are set only on first creation; a restored fragment keeps the ones it
            // saved.
            fragment.arguments = Bundle().apply {
                putSerializable("operation", OperationType.EDIT)
            }

            supportFragmentManager.beginTransaction().apply {
                add(R.id.content_frame, fragment, "account_fragment")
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

    // Lets the fragment decide before the default menu handling runs
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Default handling runs only if the view model's exit check invokes the lambda. Returning
        // true marks the item handled either way.
        fragment.getViewModel().onBack { super.onOptionsItemSelected(item) }
        return true
    }
}
