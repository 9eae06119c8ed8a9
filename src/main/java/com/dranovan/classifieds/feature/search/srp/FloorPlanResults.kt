package com.dranovan.classifieds.feature.search.srp

import android.view.View
import android.widget.ListView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Listing
import com.google.android.material.bottomnavigation.BottomNavigationView
import results.ListingAdapter
import user.UserData

/** Shows the floor plans found in place of the progress. */
fun FloorPlansActivity.showSearchResults(results: List<Listing>) {
    findViewById<View>(R.id.layoutProgress).visibility = View.GONE
    val list = findViewById<ListView>(R.id.listViewPlans)
    (list.adapter as ListingAdapter).setListings(results)
    list.visibility = if (results.isEmpty()) View.GONE else View.VISIBLE
}

/** The signed-in member. */
val FloorPlansActivity.userData: UserData
    get() = base.MembersInjection.provide(appComponent(), UserData::class.java)

/** Hooks the layout's bottom navigation bar (R.id.bottomNavigationView) to the tab screens. */
fun FloorPlansActivity.setupNavigation() {
    findViewById<BottomNavigationView>(R.id.bottomNavigationView)?.setOnItemSelectedListener(this)
}
