/*
 * Hosts a MoveInReadyListingsFragment in the shared listings layout, and BaseListingsActivity
 * builds it through createFragment with the given arguments. The activity replaces the shared
 * current screen id with "move-in ready" on create and on every resume. It remembers the id it
 * displaced and writes that id back in onStop. The toolbar shows a back arrow that finishes the
 * activity, and the bottom navigation is made visible.
 */
package com.dranovan.classifieds.feature.search.srp

import com.dranovan.classifieds.R
import com.dranovan.classifieds.fragment.MoveInReadyListingsFragment
import results.BaseListingsActivity
import com.dranovan.classifieds.fragment.ListingsFragment
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

class MoveInReadyListingsActivity : BaseListingsActivity() {

    private var replacedScreenId: String? = null

    override fun createFragment(args: Bundle?): ListingsFragment =
        MoveInReadyListingsFragment().apply { arguments = args }

    override fun getLayoutRes(): Int {
        return R.layout.activity_listings
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val sessionStore = sessionStore
        sessionStore.previousScreenId = sessionStore.currentScreenId
        replacedScreenId = sessionStore.previousScreenId
        sessionStore.currentScreenId = "move-in ready"

        supportActionBar?.apply {
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_ios_24px)
            setDisplayHomeAsUpEnabled(true)
        }

        findViewById<ConstraintLayout>(R.id.bottomNavigationContainer)?.visibility = View.VISIBLE
        setupNavigation()
    }

    /**
     * Returns true without calling super, so the options menu shows but stays empty.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home (up) button finishes this activity instead of navigating to a parent screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        sessionStore.currentScreenId = "move-in ready"
    }

    override fun onStop() {
        super.onStop()

        // Restores the replaced id on every stop, then clears previousScreenId.
        val replaced = replacedScreenId
        if (replaced != null) {
            sessionStore.currentScreenId = replaced
            sessionStore.previousScreenId = null
        }
    }
}
