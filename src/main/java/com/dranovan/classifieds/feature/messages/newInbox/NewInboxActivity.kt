/*
 * Hosts the inbox screen. onCreate clears isReady, sets up the toolbar, adds a NewInboxFragment
 * into the new_inbox_react container, finds the bottom navigation, shows its container when the
 * layout has one, and then calls observeState. Each onStart checks the fifth navigation item.
 */
package com.dranovan.classifieds.feature.messages.newInbox

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.commit
import base.BaseActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dranovan.classifieds.R
import inbox.NewInboxFragment

class NewInboxActivity : BaseActivity() {
    override val layoutResId: Int
        get() = R.layout.activity_new_inbox
    private var bottomNavigationView: BottomNavigationView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isReady = false
        setupToolbar()
        supportFragmentManager.commit {
            add(R.id.new_inbox_react, NewInboxFragment())
        }

        bottomNavigationView = findViewById(R.id.new_inbox_bottom_navigation)
        val container = findViewById<ConstraintLayout?>(R.id.new_inbox_bottom_navigation_container)
        if (container != null) {
            container.visibility = View.VISIBLE
        }
        observeState()
    }

    override fun onStart() {
        super.onStart()
        // getItem(4) throws if the menu has fewer than five items; the ?. calls only skip a
        // missing view or menu.
        bottomNavigationView?.menu?.getItem(4)?.setChecked(true)
    }
}
