/*
 * Shows favorite listings for one vertical. Each change of vertical builds a bundle holding its
 * ordinal under EXTRA_VERTICAL, and createFragment attaches that bundle as the arguments of a new
 * FavoriteListingsFragment. The ordinal is saved when state is saved and read back in onCreate.
 */
package com.dranovan.classifieds.feature.favorites

import android.os.Bundle
import base.FragmentHostActivity
import com.dranovan.classifieds.R
import base.VerticalHost
import com.dranovan.classifieds.fragment.BaseFragment
import com.dranovan.classifieds.fragment.FavoriteListingsFragment
import com.dranovan.classifieds.model.Vertical

class FavoriteListingsActivity : FragmentHostActivity(), VerticalHost {

  override fun getLayoutId(): Int {
    return R.layout.activity_favorite_listings
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    supportActionBar?.setTitle(R.string.favorites_title)

    // Show the vertical that was selected before the activity was recreated
    savedInstanceState?.let {
      // A missing key falls back to ordinal 1, which selects the entry at index 1 of
      // Vertical.entries.
      val restoredVertical = Vertical.entries[it.getInt("mVertical", 1)]
      if (vertical != restoredVertical) {
        vertical = restoredVertical
        showFragment(Bundle().apply { putInt("EXTRA_VERTICAL", restoredVertical.ordinal) })
      }
    }
  }

  override fun createFragment(bundle: Bundle?): BaseFragment {
    return FavoriteListingsFragment().apply {
      arguments = bundle
    }
  }

  override fun setVertical(vertical: Vertical?) {
    // A null or unchanged vertical leaves the current fragment as it is.
    if (this.vertical != vertical && vertical != null) {
      this.vertical = vertical
      showFragment(
        Bundle().apply {
          putInt("EXTRA_VERTICAL", vertical.ordinal)
        },
      )
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putInt("mVertical", vertical!!.ordinal)
  }
}
