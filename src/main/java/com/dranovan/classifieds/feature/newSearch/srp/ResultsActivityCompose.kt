/*
 * Hosts the search-results screen in a layout with bottom navigation. onCreate reveals the
 * navigation bar and copies the vertical, category, subcategory and keyword extras of the
 * launching intent into arguments for a SearchResultsFragment. The fragment is added only on a
 * fresh start. onStart marks the first navigation item as selected each time the activity becomes
 * visible.
 */
package com.dranovan.classifieds.feature.newSearch.srp

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.commit
import base.BaseActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dranovan.classifieds.R
import dagger.hilt.android.AndroidEntryPoint
import srp.SearchResultsFragment

@AndroidEntryPoint
class ResultsActivityCompose : BaseActivity() {

    var bottomNavigation: BottomNavigationView? = null

    override fun layoutResId(): Int {
        return R.layout.activity_search_results_container_with_bottom_nav
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bottomNavigation = findViewById<BottomNavigationView>(R.id.bottom_nav_container)
        // The navigation wrapper is shown only if the layout contains it; otherwise this step is
        // skipped.
        val view = findViewById<ConstraintLayout>(R.id.bottom_nav_layout)
        if (view != null) {
            view.visibility = View.VISIBLE
        }
        setupBottomNavigation()

        val fragment = SearchResultsFragment()

        val bundle = Bundle()

        // The fragment receives the vertical under the key "vertical", not "EXTRA_VERTICAL"; a
        // missing extra gives 0.
        bundle.putInt("vertical", intent.getIntExtra("EXTRA_VERTICAL", 0))
        bundle.putString("EXTRA_CATEGORY", intent.getStringExtra("EXTRA_CATEGORY"))
        bundle.putString("EXTRA_SUBCATEGORY", intent.getStringExtra("EXTRA_SUBCATEGORY"))
        bundle.putString("EXTRA_KEYWORD", intent.getStringExtra("EXTRA_KEYWORD"))

        fragment.arguments = bundle

        setupViews()
        // On recreation the fragment manager restores the previous fragment and its state itself,
        // so replacing it again would discard that state.
        if (savedInstanceState == null) supportFragmentManager.commit {
            replace(R.id.container, fragment, null)
        }

    }

    override fun onStart() {
        super.onStart()

        if(bottomNavigation != null){
            bottomNavigation?.menu?.getItem(0)?.isChecked = true
        }
    }

    override suspend fun pageName(): String? {
        return "New SRP Activity"
    }
}
