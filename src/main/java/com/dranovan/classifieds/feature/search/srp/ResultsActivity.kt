package com.dranovan.classifieds.feature.search.srp

import com.dranovan.classifieds.R
import com.dranovan.classifieds.fragment.ClassifiedsResultsFragment
import results.BaseListingsActivity
import com.dranovan.classifieds.fragment.ServicesResultsFragment
import com.dranovan.classifieds.fragment.ListingsFragment
import com.dranovan.classifieds.fragment.HomeClassifiedsResultsFragment
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Picks the results fragment and the toolbar title from the ordinal of listingType, and otherwise
 * acts as a standard listings screen with bottom navigation. createFragment and onCreate branch on
 * the same ordinal values. Layout, onCreate and onStart are final, so subclasses cannot replace
 * those steps.
 */
open class ResultsActivity : BaseListingsActivity() {

    override fun createFragment(args: Bundle?): ListingsFragment =
        when (listingType.ordinal) {
            2 -> ClassifiedsResultsFragment()
            3, 6, 7 -> HomeClassifiedsResultsFragment()
            5 -> ServicesResultsFragment()
            else -> ClassifiedsResultsFragment()
        }.apply { arguments = args }

    private val layoutResId = R.layout.activity_listings
    final override fun getLayoutRes(): Int = layoutResId

    protected var bottomNavigation: BottomNavigationView? = null

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An ordinal with no entry here, such as 0, leaves the title empty.
        val title = when (listingType.ordinal) {
            1 -> getString(2131951878)
            2 -> getString(2131951849)
            3, 6, 7 -> getString(2131952246)
            4 -> getString(2131952300)
            5 -> getString(2131953095)
            else -> ""
        }
        setTitleText(title)

        bottomNavigation = findViewById(R.id.bottomNavigationView)
        findViewById<ConstraintLayout>(R.id.bottomNavigationContainer)?.visibility = View.VISIBLE

        setupNavigation()
    }

    final override fun onStart() {
        super.onStart()

        // Checks the first bottom navigation item on each start, so coming back to this screen
        // resets the selection.
        bottomNavigation?.menu?.getItem(0)?.isChecked = true
    }
}
