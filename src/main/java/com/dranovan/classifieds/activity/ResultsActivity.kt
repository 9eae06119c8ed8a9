/*
 * Shows search results for one vertical, with the action bar title and the results fragment both
 * picked from the inherited vertical value. Homes, Communities and RentalHomes share one title and
 * one fragment type. createFragment hands the caller's bundle to the chosen fragment without
 * changing it.
 */
package com.dranovan.classifieds.activity

import android.os.Bundle

import com.dranovan.classifieds.R
import com.dranovan.classifieds.fragment.ClassifiedsResultsFragment
import com.dranovan.classifieds.fragment.HomeClassifiedsResultsFragment
import com.dranovan.classifieds.fragment.ListingsFragment
import com.dranovan.classifieds.fragment.ResultsFragment
import com.dranovan.classifieds.fragment.ServicesResultsFragment
import com.dranovan.classifieds.model.Vertical

class ResultsActivity : ListingsActivity() {

    override fun getLayoutId() = R.layout.activity_results

    /**
     * Homes, Communities and RentalHomes all map to the homes string; any vertical not listed here
     * gives an empty title instead of failing.
     */
    private val appBarTitle: String
        get() = when (vertical) {
            Vertical.General -> getString(R.string.classifieds)
            Vertical.Cars -> getString(R.string.cars)
            Vertical.Homes, Vertical.Communities, Vertical.RentalHomes -> getString(R.string.homes)
            Vertical.Jobs -> getString(R.string.jobs)
            Vertical.Services -> getString(R.string.services)
            else -> ""
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActionBarTitle(appBarTitle)
    }

    override fun createFragment(arguments: Bundle): ListingsFragment {
        // create the fragment based on the type
        val fragment: ResultsFragment = when {
            // Services is tested before the homes group, and every other vertical, Cars and Jobs
            // included, falls through to ClassifiedsResultsFragment.
            vertical == Vertical.Services -> ServicesResultsFragment()
            vertical == Vertical.Homes || vertical == Vertical.Communities || vertical == Vertical.RentalHomes -> HomeClassifiedsResultsFragment()
            else -> ClassifiedsResultsFragment()
        }

        // set the bundle
        fragment.arguments = arguments

        return fragment
    }
}
