/*
 * Hosts the My Listings screen around one selected Vertical. onCreate takes the vertical from the
 * launch intent, lets a saved bundle override it, then sets up the views and a ComposeView showing
 * MyListingsContent. onSaveInstanceState stores the vertical as its ordinal. When the fragment
 * reports a different vertical, setVertical stores it and swaps in a new fragment through
 * replaceFragment.
 */
package com.dranovan.classifieds.feature.mylistings

import com.dranovan.classifieds.model.Vertical
import base.BaseActivity
import com.dranovan.classifieds.fragment.BaseFragment
import android.os.Bundle
import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dranovan.classifieds.R
import oi.MyListingsContent
import com.dranovan.classifieds.fragment.MyListingsFragment
import oi.BottomNavFragmentHost

class MyListingsActivity : BaseActivity(), BottomNavFragmentHost, MyListingsFragment.VerticalSelectedListener {

    override fun layoutResId() = R.layout.activity_my_listings

    /**
     * Written back as its ordinal in onSaveInstanceState and compared by setVertical to skip
     * redundant fragment swaps.
     */
    private var currentVertical: Vertical? = null

    private var bottomNavigation: BottomNavigationView? = null
    private var constraintLayout: ConstraintLayout? = null
    private var composeView: ComposeView? = null

    companion object {
        private const val EXTRA_VERTICAL = "EXTRA_VERTICAL"
        private const val BUNDLE_VERTICAL = "mCurVertical"
        /**
         * Fallback ordinal for both the intent and saved-state lookups. Each value indexes
         * Vertical.values(), so it must be a valid ordinal or the lookup throws.
         */
        private const val DEFAULT_VERTICAL_INDEX = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.setTitle(R.string.my_listings)

        currentVertical = Vertical.values()[
            intent.getIntExtra(
                EXTRA_VERTICAL,
                DEFAULT_VERTICAL_INDEX
            )
        ]

        // setVertical compares against the intent value just read. A saved ordinal 2 with intent
        // ordinal 1 replaces the fragment, while equal values leave it in place.
        savedInstanceState?.let {
            setVertical(
                Vertical.values()[it.getInt(BUNDLE_VERTICAL, DEFAULT_VERTICAL_INDEX)],
                animate = false
            )
        }

        setUpViews()

        bottomNavigation = findViewById(R.id.bottomNavigation)
        constraintLayout = findViewById(R.id.constraintLayoutListings)
        composeView = findViewById(R.id.composeView)

        constraintLayout?.visibility = View.VISIBLE

        composeView?.visibility = View.VISIBLE
        composeView?.setContent {
            MyListingsContent()
        }
        setUpContent()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        currentVertical?.let {
            outState.putInt(BUNDLE_VERTICAL, it.ordinal)
        }
    }

    override fun onStart() {
        super.onStart()
        // Re-checks the second bottom navigation item on every start.
        bottomNavigation?.menu?.getItem(1)?.isChecked = true
    }

    override fun createFragment(args: Bundle?): BaseFragment {
        return MyListingsFragment().apply {
            arguments = args
        }
    }

    /** The fragment's vertical tabs and for-sale/for-rent buttons switch the shown vertical. */
    override fun onVerticalSelected(v: Vertical) = setVertical(v, animate = true)

    /**
     * Null or unchanged verticals do nothing. Otherwise the new vertical is stored before
     * replaceFragment gets a bundle keyed by EXTRA_VERTICAL, the same key onCreate reads from the
     * intent.
     */
    fun setVertical(vertical: Vertical?, animate: Boolean) {
        vertical?.let {
            if (currentVertical != it) {
                currentVertical = it
                val bundle = Bundle().apply { putInt(EXTRA_VERTICAL, it.ordinal) }
                replaceFragment(bundle)
            }
        }
    }
}
