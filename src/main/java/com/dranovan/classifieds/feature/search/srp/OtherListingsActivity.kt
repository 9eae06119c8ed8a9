/*
 * Hosts an OtherListingsFragment in its own layout, with a visible bottom navigation bar and a
 * toolbar back arrow that finishes the activity. BaseListingsActivity builds the fragment through
 * createFragment. Unlike the move-in ready screen, it leaves the shared screen ids untouched.
 */
package com.dranovan.classifieds.feature.search.srp

import com.dranovan.classifieds.R
import com.dranovan.classifieds.fragment.OtherListingsFragment
import results.BaseListingsActivity
import com.dranovan.classifieds.fragment.ListingsFragment
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

class OtherListingsActivity : BaseListingsActivity() {

    override fun createFragment(args: Bundle?): ListingsFragment =
        OtherListingsFragment().apply { arguments = args }

    override fun getLayoutRes(): Int {
        return R.layout.activity_other_listings
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.apply {
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_ios_24px)
            setDisplayHomeAsUpEnabled(true)
        }

        findViewById<ConstraintLayout>(R.id.bottomNavigationContainer)?.visibility = View.VISIBLE
        setupNavigation()
    }

    /**
     * Returning true without calling super keeps the options menu empty.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
