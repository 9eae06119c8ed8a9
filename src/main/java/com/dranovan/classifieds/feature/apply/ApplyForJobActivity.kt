/*
 * Opens the apply-for-job flow. After the toolbar is set up, the activity adds an
 * ApplyForJobFragment for AppData.viewingListing when appData has a category, passing the category
 * name in the fragment's arguments. Without a category the activity finishes at once.
 */
package com.dranovan.classifieds.feature.apply

import android.os.Bundle
import androidx.fragment.app.commit
import com.dranovan.classifieds.R
import dagger.hilt.android.AndroidEntryPoint
import base.BaseActivity
import com.dranovan.classifieds.fragment.ApplyForJobFragment
import com.dranovan.classifieds.model.AppData

@AndroidEntryPoint
class ApplyForJobActivity: BaseActivity() {
  override val layoutId = R.layout.apply_for_job_activity

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setupToolbar()
    if (appData.category != null) {
      applyCategory()
    } else {
      finish()
    }
  }

  private fun applyCategory() {
    val firstFragment = ApplyForJobFragment.create(AppData.viewingListing)
    val args = Bundle().apply {
      putString("EXTRA_CATEGORY_NAME", categoryName)
    }
    firstFragment.arguments = args
    // add, not replace, so each call stacks another fragment in the container.
    supportFragmentManager.commit {
      add(R.id.apply_for_job_fragment_container, firstFragment)
    }
  }
}
