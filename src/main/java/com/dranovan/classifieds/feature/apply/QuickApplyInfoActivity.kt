/*
 * Shows quick-apply information as a navigation screen. onCreate sets the default toolbar, places
 * a QuickApplyFragment in the container, makes the top-level container visible, and then wires the
 * bottom navigation. Each time the activity starts, it marks the second bottom-navigation item as
 * selected.
 */
package com.dranovan.classifieds.feature.apply

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.commit
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dranovan.classifieds.R
import dagger.hilt.android.AndroidEntryPoint
import pg.QuickApplyFragment
import wi.NavigationActivity

@AndroidEntryPoint
class QuickApplyInfoActivity : NavigationActivity() {

  override val layoutId: Int = R.layout.a_quick_apply_info

  private var bottomNav: BottomNavigationView? = null

  override suspend fun getPageTitle() = "Quick Apply"

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setupDefaultToolbar()

    // Show the quick apply fragment in the container
    supportFragmentManager.commit {
      // replace removes whatever fragment is already in the container, so recreating the activity
      // does not stack a second QuickApplyFragment.
      replace(R.id.apply_for_job_fragment_container, QuickApplyFragment())
    }

    // Bind the bottom navigation
    bottomNav = findViewById(R.id.bottom_navigation)

    val topLevels = findViewById<ConstraintLayout>(R.id.qa_top_levels_container)
    // The safe call tolerates a layout that has no such container.
    topLevels?.visibility = View.VISIBLE

    setupBottomNavigation()
  }

  override fun onStart() {
    super.onStart()
    // Runs on every start, not only the first, so the second menu item is re-selected when the
    // user comes back to this screen; the safe calls skip this when the view or menu is missing.
    bottomNav?.menu?.getItem(1)?.isChecked = true
  }
}
