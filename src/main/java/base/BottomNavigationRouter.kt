package base

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.view.MenuItem
import com.dranovan.classifieds.R

/** The screens behind the bottom navigation tabs (menu/bottom_navigation.xml). */
object BottomNavigationRouter {
    private val TAB_SCREENS = mapOf(
        R.id.navigation_home to "com.dranovan.classifieds.feature.customize.homescreen.HomeActivity",
        R.id.navigation_account to "com.dranovan.classifieds.feature.navigation.MyAccountActivity",
        R.id.navigation_sell to "com.dranovan.classifieds.feature.pal.activities.PlaceListingActivity",
        R.id.navigation_saved to "com.dranovan.classifieds.feature.navigation.SavedActivity",
        R.id.navigation_messages to "com.dranovan.classifieds.feature.messages.inbox.InboxActivity",
    )

    /**
     * Opens the tab's screen, brought to the front if it is already open. The current screen's own
     * tab opens nothing; a tab whose screen is not in the app stays unselected (false).
     */
    @JvmStatic
    fun open(activity: Activity, item: MenuItem): Boolean {
        val target = TAB_SCREENS[item.itemId] ?: return false
        if (target == activity.javaClass.name) return true
        val intent = Intent().setComponent(ComponentName(activity, target))
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        if (activity.packageManager.resolveActivity(intent, 0) == null) return false
        activity.startActivity(intent)
        return true
    }
}
