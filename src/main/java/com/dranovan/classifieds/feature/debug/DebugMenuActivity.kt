/*
 * Hosts the debug menu. onCreate sets the toolbar title, hides the back button, places a new
 * DebugMenuFragment in the container view, makes the bottom navigation's layout visible and sets
 * the navigation up. onStart checks the second navigation item each time the screen starts.
 */
package com.dranovan.classifieds.feature.debug

import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import debugtools.DebugMenuFragment
import base.BaseActivity

class DebugMenuActivity : BaseActivity() {
  var bottomNavigation: BottomNavigationView? = null

  @LayoutRes
  override fun layoutResId(): Int {
    return 2131558433
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setToolbarTitle(2131951983)
    showBackButton = false

    val ft = supportFragmentManager.beginTransaction()
    ft.replace(2131362355, DebugMenuFragment(), null)
    ft.commit()

    bottomNavigation = findViewById(2131362746)
    findViewById<ConstraintLayout>(2131362747)?.visibility =
      View.VISIBLE
    setupBottomNavigation()
  }

  /**
   * Returns true without inflating anything, so the toolbar gets no option items.
   */
  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    return true
  }

  override fun onStart() {
    super.onStart()
    // Index 1 is the second menu item; both calls are null-safe when the view or its menu is
    // missing.
    val smi = bottomNavigation?.menu?.getItem(1)
    smi?.isChecked = true
  }
}
