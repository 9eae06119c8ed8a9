/*
 * Holds the account menu's state and maps each menu action to a screen and a request code.
 * MyAccountEffect.of picks the target. An entry that needs sign-in goes to LoginActivity under its
 * own code when the member is logged out, and to its screen under OPEN when logged in. Other
 * entries open directly. The distinct codes let the caller tell which entry a returning login
 * belongs to.
 */
package com.dranovan.classifieds.feature.navigation.viewmodel

import android.content.Context
import android.content.Intent
import com.dranovan.classifieds.feature.savedsearches.SavedSearchesActivity
import com.dranovan.classifieds.feature.about.AboutActivity
import com.dranovan.classifieds.feature.account.EditAccountActivity
import com.dranovan.classifieds.feature.customize.homegroups.CustomizeHomeActivity
import com.dranovan.classifieds.feature.debug.DebugMenuActivity
import com.dranovan.classifieds.feature.favorites.FavoriteListingsActivity
import com.dranovan.classifieds.feature.login.LoginActivity
import com.dranovan.classifieds.feature.mylistings.MyListingsActivity
import com.dranovan.classifieds.feature.notifications.PushNotificationInfoActivity
import com.dranovan.classifieds.feature.profile.ProfileActivity

/** What the account menu shows: the log in/out entry and the admin-only debug entry. */
data class MyAccountState(val showExtraOption: Boolean = false, val isLoggedIn: Boolean = false)

/** The account menu's entries and its refresh. */
enum class MyAccountAction {
    /**
     * of gives no effect for Refresh or LogOutClicked.
     */
    Refresh, ProfileClicked, MyListingsClicked, FavoritesClicked, SavedSearchesClicked, NotificationsClicked,
    CustomizeHomeClicked, AboutClicked, SettingsClicked, LogOutClicked, LogInClicked, ExtraOptionClicked
}

/**
 * A screen the menu opens for result. A member who is not signed in is sent to log in first under
 * the entry's request code; MyAccountActivity opens the entry's screen once the login returns OK.
 */
class MyAccountEffect(val requestCode: Int, private val screen: Class<*>) {
    /**
     * An explicit intent for the chosen screen; the caller starts it for result under requestCode.
     */
    fun createIntent(context: Context): Intent = Intent(context, screen)

    companion object {
        // Marks a screen opened directly, with no login step first.
        const val OPEN = 11456
        const val LOGIN_PROFILE = 11457
        const val LOGIN_MY_LISTINGS = 11460
        const val LOGIN_CUSTOMIZE_HOME = 11462
        const val LOGIN_SETTINGS = 11463
        // Marks the plain log-in entry, which isn't followed by another screen.
        const val LOGIN = 11464

        // Example: SettingsClicked while logged out gives MyAccountEffect(11463, LoginActivity);
        // while logged in it gives MyAccountEffect(11456, EditAccountActivity).
        private fun afterLogin(loggedIn: Boolean, requestCode: Int, screen: Class<*>) =
            if (loggedIn) MyAccountEffect(OPEN, screen) else MyAccountEffect(requestCode, LoginActivity::class.java)

        // loggedIn matters only for profile, my listings, customize home and settings; Refresh and
        // LogOutClicked fall through to null.
        fun of(action: MyAccountAction, loggedIn: Boolean): MyAccountEffect? = when (action) {
            MyAccountAction.ProfileClicked -> afterLogin(loggedIn, LOGIN_PROFILE, ProfileActivity::class.java)
            MyAccountAction.MyListingsClicked -> afterLogin(loggedIn, LOGIN_MY_LISTINGS, MyListingsActivity::class.java)
            MyAccountAction.CustomizeHomeClicked -> afterLogin(loggedIn, LOGIN_CUSTOMIZE_HOME, CustomizeHomeActivity::class.java)
            MyAccountAction.FavoritesClicked -> MyAccountEffect(OPEN, FavoriteListingsActivity::class.java)
            MyAccountAction.SavedSearchesClicked -> MyAccountEffect(OPEN, SavedSearchesActivity::class.java)
            MyAccountAction.NotificationsClicked -> MyAccountEffect(OPEN, PushNotificationInfoActivity::class.java)
            MyAccountAction.AboutClicked -> MyAccountEffect(OPEN, AboutActivity::class.java)
            MyAccountAction.SettingsClicked -> afterLogin(loggedIn, LOGIN_SETTINGS, EditAccountActivity::class.java)
            MyAccountAction.LogInClicked -> MyAccountEffect(LOGIN, LoginActivity::class.java)
            // No login check is made here for this entry.
            MyAccountAction.ExtraOptionClicked -> MyAccountEffect(OPEN, DebugMenuActivity::class.java)
            else -> null
        }
    }
}
