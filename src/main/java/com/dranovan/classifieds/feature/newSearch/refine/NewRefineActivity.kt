/*
 * Hosts the refine-search screen. The activity turns the vertical ordinal and keyword extras of
 * its launching intent into arguments for a RefineFragment. It places that fragment in its
 * layout's container and reports a screen name and a page name that depends on the vertical.
 */
package com.dranovan.classifieds.feature.newSearch.refine

import android.os.Bundle
import androidx.fragment.app.commit
import com.dranovan.classifieds.R
import dagger.hilt.android.AndroidEntryPoint
import refine.RefineFragment
import screens.VerticalActivity
import com.dranovan.classifieds.model.Vertical

@AndroidEntryPoint
class NewRefineActivity : VerticalActivity() {

    override fun layoutResId(): Int {
        return R.layout.activity_search_results_container_with_bottom_nav
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val EXTRA_VERTICAL_key = "EXTRA_VERTICAL"

        val initialVertical = intent.getIntExtra(EXTRA_VERTICAL_key, 0)
        // The extra must be a valid index into Vertical.entries; an out-of-range value throws
        // here. A missing extra gives 0, the first entry.
        val initialVertical_o = Vertical.entries[initialVertical]
        selectVertical(initialVertical_o)

        val fragment = RefineFragment()

        val bundle = Bundle()

        bundle.putInt(EXTRA_VERTICAL_key, initialVertical)
        // A missing keyword extra is passed on to the fragment as null.
        bundle.putString("EXTRA_KEYWORD", intent.getStringExtra("EXTRA_KEYWORD"))

        fragment.arguments = bundle

        setupViews()
        supportFragmentManager.commit {
            replace(R.id.container, fragment, null)
        }

    }

    override fun screenName(): String? {
        return "refine"
    }

    override suspend fun pageName(): String? {
        // General maps to "Classifieds" and both home verticals map to "Homes". Every other
        // vertical uses its toString(), so General yields "Search - Classifieds".
        val sc = when (this.currentVertical) {
            Vertical.General -> "Classifieds"
            Vertical.Communities, Vertical.RentalHomes -> "Homes"
            else -> {
                this.currentVertical.toString()
            }
        }
        return "Search - ${sc}"
    }
}
