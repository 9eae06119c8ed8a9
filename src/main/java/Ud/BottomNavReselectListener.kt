package Ud

import android.app.Activity
import android.view.MenuItem
import com.google.android.material.navigation.NavigationBarView

/** Reselecting the tab of the screen that is already open leaves it as it is. */
class BottomNavReselectListener(private val activity: Activity) : NavigationBarView.OnItemReselectedListener {
    override fun onNavigationItemReselected(item: MenuItem) = Unit
}
