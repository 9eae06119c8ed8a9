/*
 * Shows saved searches for one vertical by placing a single fragment in the savedSearchFrameLayout
 * container. onCreate picks the vertical from the saved state, or else from the launching intent,
 * and then shows the fragment. setVertical (also reached through onVerticalSelected) swaps in a
 * new fragment for each different vertical. The vertical moves between bundles as its enum
 * ordinal.
 */
package com.dranovan.classifieds.feature.savedsearches

import Kj.SavedSearchFragment
import android.os.Bundle
import com.dranovan.classifieds.R
import base.BaseActivity
import wi.VerticalHost
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.fragment.SavedSearchesFragment

/**
 * An Activity to show Saved Search Listings
 */
class SavedSearchesActivity : BaseActivity(), VerticalHost, SavedSearchesFragment.VerticalSelectedListener {

  override val layoutId: Int get() {
    return R.layout.activity_saved_search
  }

  override fun setVertical(vertical: Vertical?) {
    // Null or unchanged verticals are ignored, so selecting the current vertical again replaces no
    // fragment.
    if (vertical != null && this.vertical != vertical) {
      this.vertical = vertical;
      val args = Bundle()
      args.putInt("EXTRA_VERTICAL", this.vertical!!.ordinal)
      this.showSavedSearchFragment(args);
    }
  }

  /** The list's vertical tabs: the tapped vertical's saved searches. */
  override fun onVerticalSelected(vertical: Vertical?) = setVertical(vertical)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val menuItemTitle: Int = R.string.my_saved_searches
    supportActionBar?.setTitle(menuItemTitle)

    if (savedInstanceState != null) {
      // The "mVertical" key must match onSaveInstanceState. A missing value defaults to ordinal 1,
      // the second Vertical constant, and an out-of-range ordinal throws.
      initVertical(Vertical.values()[savedInstanceState.getInt("mVertical", 1)])
    } else {
      initVertical(Vertical.values()[intent.getIntExtra("EXTRA_VERTICAL", 1)])
    }

    val args = Bundle()
    // The !! throws unless initVertical has left vertical non-null.
    args.putInt("EXTRA_VERTICAL", vertical!!.ordinal)
    this.showSavedSearchFragment(args);
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putInt("mVertical", vertical!!.ordinal)
  }

  /**
   * Each call builds a new fragment, and replace drops any fragment already in the container.
   */
  fun showSavedSearchFragment(args: Bundle) {
    val savedSearchFragment = SavedSearchFragment()
    savedSearchFragment.arguments = args
    this.supportFragmentManager.beginTransaction()
      .replace(R.id.savedSearchFrameLayout, savedSearchFragment, "TAG_SAVED_SEARCH_FRAGMENT")
      .commit()
  }
}
