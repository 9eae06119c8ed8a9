/*
 * Base activity that places screens inside a navigation drawer and sends the drawer buttons and
 * the action bar menu to other screens. onCreate hides the no-drawer layout, binds the drawer
 * layout and registers this activity as its listener. A subclass must then call initSlidingMenu to
 * set up the toolbar icon and attach one shared click listener to the drawer buttons. A
 * destination that needs a signed-in user starts LoginActivity for a result with its own request
 * code, and onActivityResult opens that destination once login returns RESULT_OK. The drawer's
 * open state is saved under "menuOpen" and restored by initSlidingMenu.
 */
package com.dranovan.classifieds.activity

import com.dranovan.classifieds.feature.categories.GeneralParentCategoryListActivity
import com.dranovan.classifieds.feature.categories.ServiceCategoryListActivity
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.drawerlayout.widget.DrawerLayout

import com.dranovan.classifieds.R
import com.dranovan.classifieds.analytics.Analytics
import com.dranovan.classifieds.analytics.CommerceAnalytics
import com.dranovan.classifieds.app.Constants
import com.dranovan.classifieds.application.KslClassifiedsApplication
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.feature.login.LoginActivity
import com.dranovan.classifieds.feature.mylistings.MyListingsActivity
import com.dranovan.classifieds.feature.favorites.FavoriteListingsActivity
import com.dranovan.classifieds.feature.about.AboutActivity
import com.dranovan.classifieds.feature.debug.DebugMenuActivity
import com.dranovan.classifieds.feature.feedback.FeedbackActivity

abstract class RightMenuActivity : BaseActivity(), DrawerLayout.DrawerListener {

    companion object {
        /**
         * onActivityResult maps each of these request codes back to the destination the user asked
         * for. They must stay distinct from each other and from codes used by subclasses, because
         * unmatched codes go to super.
         */
        private const val ACTIVITY_LOGIN_PLACE_AD = 11456
        private const val ACTIVITY_LOGIN_ACCOUNT = 11457
        private const val ACTIVITY_LOGIN_SAVED_SEARCHES = 11458
        private const val ACTIVITY_LOGIN_FAVORITES = 11459
        private const val ACTIVITY_LOGIN_MY_LISTINGS = 11460
    }

    /**
     * Stays null when the layout has no drawer_layout view; every drawer helper checks for this,
     * so drawer actions do nothing then.
     */
    private var slidingMenu: DrawerLayout? = null
    /**
     * Set by a subclass; when true, the home button only closes the drawer and does not start
     * HomeActivity.
     */
    protected var isHomeActivity: Boolean = false
    /**
     * Kept so that onDrawerOpened can refresh the debug option's visibility and the login label on
     * every open; null when the layout lacks these views.
     */
    private var menuOptionDebug: View? = null
    private var menuOptionLogin: View? = null

    /**
     * Counts a drawer that is partly shown during a slide, unlike isDrawerOpen; both treat
     * nav_view as the drawer child and report false when there is no drawer.
     */
    override val isDrawerVisible: Boolean
        get() = slidingMenu?.isDrawerVisible(findViewById<View>(R.id.nav_view)) ?: false

    private val isDrawerOpen: Boolean
        get() = slidingMenu?.isDrawerOpen(findViewById<View>(R.id.nav_view)) ?: false

    /**
     * One listener is shared by all drawer buttons, and handleMenuClick tells them apart by view
     * id.
     */
    private val mMenuOnClickListener = View.OnClickListener { v -> handleMenuClick(v) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Hiding no_drawer_layout and showing drawer_layout switches the screen to its drawer
        // variant; the lookup assumes no_drawer_layout exists in the layout.
        val noDrawerLayout = findViewById<View>(R.id.no_drawer_layout)
        noDrawerLayout.visibility = View.GONE

        // The drawer layout is bound before it is looked up as a DrawerLayout below.
        DataBindingUtil.bind<ViewDataBinding>(findViewById<View>(R.id.drawer_layout))
        slidingMenu = findViewById(R.id.drawer_layout)

        if (slidingMenu != null) {
            slidingMenu!!.visibility = View.VISIBLE
        }

        if (slidingMenu != null) {
            // Registering this activity lets onDrawerOpened update the menu each time the drawer
            // opens.
            slidingMenu!!.addDrawerListener(this)
        }
    }

    override fun onStop() {
        super.onStop()
        closeDrawer()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (slidingMenu != null) {
            // Read back by initSlidingMenu, which reopens the drawer after the activity is
            // recreated.
            outState.putBoolean("menuOpen", isDrawerOpen)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        val menuInflater = menuInflater
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Home opens the drawer unless the drawer is locked closed, as initActionBarBack
                // and initActionBarClose do. In that case it falls through to super, so the icon
                // acts as back or close. With no drawer at all the branch still returns true, and
                // openDrawer does nothing.
                if (slidingMenu == null || slidingMenu!!.getDrawerLockMode(findViewById<View>(R.id.nav_view)) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                    openDrawer()
                    return true
                }
            }
            R.id.action_add_listing -> {
                // A logged-out user goes through login first, and ACTIVITY_LOGIN_PLACE_AD makes
                // onActivityResult open the place-listing screen after a successful login.
                if (AppData.getCurrentUser().isLoggedIn) {
                    openPlaceListing()
                } else {
                    startActivityForResult(Intent(this, LoginActivity::class.java), ACTIVITY_LOGIN_PLACE_AD)
                }
                return true
            }
            R.id.action_search -> {
                Analytics.logEventMagnifyingGlass(vertical, analyticsTemplateNested, analyticsCategoryNested, analyticsSubCategoryNested)
                openSearch()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun initActionBarBack(title: String?) {
        super.initActionBarBack(title)

        if (slidingMenu != null) {
            // A back or close action bar replaces the menu icon, so locking stops the drawer from
            // opening by swipe or by the home button.
            slidingMenu!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    override fun initActionBarClose(title: String?) {
        super.initActionBarClose(title)

        if (slidingMenu != null) {
            slidingMenu!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    override fun onBackPressed() {
        // Back first closes an open drawer; only a second press leaves the screen.
        if (slidingMenu != null && isDrawerOpen) {
            closeDrawer()
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // Any result other than RESULT_OK, such as a cancelled login, goes to super, and the
            // requested destination is not opened.
            resultCode == Activity.RESULT_OK -> // handle login results
                when (requestCode) {
                    ACTIVITY_LOGIN_PLACE_AD -> openPlaceListing()
                    ACTIVITY_LOGIN_ACCOUNT -> startActivity(accountIntent())
                    ACTIVITY_LOGIN_SAVED_SEARCHES -> startActivity(Intent(this, SavedSearchesActivity::class.java))
                    ACTIVITY_LOGIN_FAVORITES -> startActivity(Intent(this, FavoriteListingsActivity::class.java))
                    ACTIVITY_LOGIN_MY_LISTINGS -> startActivity(Intent(this, MyListingsActivity::class.java))
                    else -> super.onActivityResult(requestCode, resultCode, data)
                }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun handleMenuClick(view: View?) {
        // Restores the saved previous analytics source and clears it, so each saved value is
        // restored only once.
        if (CommerceAnalytics.getPreviousAnalyticsSource() != null) {
            CommerceAnalytics.setAnalyticsSource(CommerceAnalytics.getPreviousAnalyticsSource())
            CommerceAnalytics.setPreviousAnalyticsSource(null)
        }

        // Stays null for branches that start an activity themselves or only act within this
        // screen; only a non-null intent is started at the end, and ids not listed below do
        // nothing.
        var intent: Intent? = null

        when (view!!.id) {
            R.id.menu_button_classifieds -> {
                // Classifieds opens a category list instead of results, with flags for falling
                // back to a keyword search. The vertical is passed as its enum ordinal, so
                // receivers depend on the order of Vertical.
                intent = Intent(this, GeneralParentCategoryListActivity::class.java)
                intent.putExtra("EXTRA_NEW_VERTICAL", true)
                intent.putExtra("EXTRA_VERTICAL", Vertical.General.ordinal)
                intent.putExtra("EXTRA_FALLBACK_TO_KEYWORD", true) // fallback to keyword search on parent categories
                intent.putExtra("EXTRA_SHOULD_PERFORM_KEYWORD_SEARCH", true)
                intent.putExtra("EXTRA_ACTIVITY_TITLE", resources.getString(R.string.category))
            }

            R.id.menu_button_cars -> {
                intent = Intent(this, ResultsActivity::class.java)
                intent.putExtra("EXTRA_NEW_VERTICAL", true)
                intent.putExtra("EXTRA_VERTICAL", Vertical.Cars.ordinal)
            }

            R.id.menu_button_homes -> {
                intent = Intent(this, ResultsActivity::class.java)
                intent.putExtra("EXTRA_NEW_VERTICAL", true)
                intent.putExtra("EXTRA_VERTICAL", Vertical.Homes.ordinal)
                // Homes also passes a search type as an ordinal, here Communities.
                intent.putExtra("EXTRA_SEARCH_TYPE", Constants.HomesSearchType.Communities.ordinal)
            }

            R.id.menu_button_jobs -> {
                intent = Intent(this, ResultsActivity::class.java)
                intent.putExtra("EXTRA_NEW_VERTICAL", true)
                intent.putExtra("EXTRA_VERTICAL", Vertical.Jobs.ordinal)
            }

            R.id.menu_button_services -> {
                // Services, like classifieds, opens a category list titled with the category
                // string.
                intent = Intent(this, ServiceCategoryListActivity::class.java)
                intent.putExtra("EXTRA_NEW_VERTICAL", true)
                intent.putExtra("EXTRA_VERTICAL", Vertical.Services.ordinal)
                intent.putExtra("EXTRA_ACTIVITY_TITLE", getString(R.string.category))
            }

            // Each destination that needs a signed-in user follows the same pattern: it opens
            // directly when the user is logged in, and otherwise starts login with its own request
            // code so that onActivityResult can open it after success.
            R.id.menu_button_my_listings -> if (AppData.getCurrentUser().isLoggedIn) {
                intent = Intent(this, MyListingsActivity::class.java)
            } else {
                startActivityForResult(Intent(this, LoginActivity::class.java), ACTIVITY_LOGIN_MY_LISTINGS)
            }

            R.id.menu_button_account -> if (AppData.getCurrentUser().isLoggedIn) {
                intent = accountIntent()
            } else {
                startActivityForResult(Intent(this, LoginActivity::class.java), ACTIVITY_LOGIN_ACCOUNT)
            }

            R.id.menu_button_saved_searches -> if (AppData.getCurrentUser().isLoggedIn) {
                intent = Intent(this, SavedSearchesActivity::class.java)
            } else {
                startActivityForResult(Intent(this, LoginActivity::class.java), ACTIVITY_LOGIN_SAVED_SEARCHES)
            }

            R.id.menu_button_favorites -> if (AppData.getCurrentUser().isLoggedIn) {
                intent = Intent(this, FavoriteListingsActivity::class.java)
            } else {
                startActivityForResult(Intent(this, LoginActivity::class.java), ACTIVITY_LOGIN_FAVORITES)
            }

            R.id.menu_button_support -> intent = Intent(this, SupportActivity::class.java)

            R.id.menu_button_feedback -> intent = Intent(this, FeedbackActivity::class.java)

            R.id.menu_button_about -> intent = Intent(this, AboutActivity::class.java)

            R.id.menu_button_legal -> intent = Intent(this, LegalActivity::class.java)

            R.id.menu_button_partners -> intent = Intent(this, PartnersActivity::class.java)

            R.id.menu_button_debug -> intent = Intent(this, DebugMenuActivity::class.java)

            R.id.menu_button_place_ad -> if (AppData.getCurrentUser().isLoggedIn) {
                openPlaceListing()
            } else {
                startActivityForResult(Intent(this, LoginActivity::class.java), ACTIVITY_LOGIN_PLACE_AD)
            }

            // One button both logs out and logs in; login is started without a request code, so
            // nothing opens afterwards, and onDrawerOpened sets the button's label.
            R.id.menu_button_login -> if (AppData.getCurrentUser().isLoggedIn) {
                logout()
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }

            // On the home screen itself this only closes the drawer; elsewhere it returns to
            // HomeActivity.
            R.id.menu_button_home -> if (isHomeActivity) {
                if (slidingMenu != null && isDrawerOpen) {
                    closeDrawer()
                }
            } else {
                intent = Intent(this, HomeActivity::class.java)
                // With CLEAR_TOP, an existing HomeActivity in the task is brought forward and the
                // activities above it are finished, instead of a new copy being stacked.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP // clear activities above home
            }
        }

        if (intent != null) {
            startActivity(intent)
        }
    }

    /**
     * Subclasses call this once the layout and action bar exist. It swaps the home icon for the
     * menu drawable, wires the search and close buttons and every drawer button, and reopens the
     * drawer if the saved state says it was open.
     */
    protected fun initSlidingMenu(savedInstanceState: Bundle?) {

        // set up toolbar
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setHomeAsUpIndicator(R.drawable.menu_white)
        }

        // searchbar icon
        val searchImage = findViewById<View>(R.id.button_search)
        // The search and close buttons are optional, but the drawer buttons below are looked up
        // without null checks, so every layout that uses this method must contain them.
        if (searchImage != null) {
            searchImage.setOnClickListener {
                Analytics.logEventMagnifyingGlass(vertical, analyticsTemplateNested, analyticsCategoryNested, analyticsSubCategoryNested)
                startActivity(Intent(this, SearchActivity::class.java))
            }
        }

        val closeMenuButton = findViewById<View>(R.id.button_close_menu)
        if (closeMenuButton != null) {
            closeMenuButton.setOnClickListener { closeDrawer() }
        }

        // menu buttons
        findViewById<View>(R.id.menu_button_my_listings).setOnClickListener(mMenuOnClickListener)
        findViewById<View>(R.id.menu_button_favorites).setOnClickListener(mMenuOnClickListener)
        findViewById<View>(R.id.menu_button_place_ad).setOnClickListener(mMenuOnClickListener)
        findViewById<View>(R.id.menu_button_saved_searches).setOnClickListener(mMenuOnClickListener)
        findViewById<View>(R.id.menu_button_classifieds).setOnClickListener(mMenuOnClickListener)
        findViewById<View>(R.id.menu_button_cars).setOnClickListener(mMenuOnClickListener)
        findViewById<View>(R.id.menu_button_homes).setOnClickListener(mMenuOnClickListener)
        findViewById<View>(R.id.menu_button_jobs).setOnClickListener(mMenuOnClickListener)
        findViewById<View>(R.id.menu_button_services).setOnClickListener(mMenuOnClickListener)
        findViewById<View>(R.id.menu_button_account).setOnClickListener(mMenuOnClickListener)
        findViewById<View>(R.id.menu_button_support).setOnClickListener(mMenuOnClickListener)
        findViewById<View>(R.id.menu_button_feedback).setOnClickListener(mMenuOnClickListener)
        findViewById<View>(R.id.menu_button_about).setOnClickListener(mMenuOnClickListener)
        findViewById<View>(R.id.menu_button_legal).setOnClickListener(mMenuOnClickListener)
        findViewById<View>(R.id.menu_button_partners).setOnClickListener(mMenuOnClickListener)
        findViewById<View>(R.id.menu_button_home).setOnClickListener(mMenuOnClickListener)

        // The debug and login options are optional; they are kept in fields so that onDrawerOpened
        // can update them.
        menuOptionDebug = findViewById(R.id.menu_button_debug)
        if (menuOptionDebug != null) {
            menuOptionDebug!!.setOnClickListener(mMenuOnClickListener)
        }

        menuOptionLogin = findViewById(R.id.menu_button_login)
        if (menuOptionLogin != null) {
            menuOptionLogin!!.setOnClickListener(mMenuOnClickListener)
        }

        // open menu
        if (savedInstanceState != null && savedInstanceState.getBoolean("menuOpen", false)) {
            openDrawer()
        }
    }

    private fun openSearch() {
        startActivity(Intent(this, SearchActivity::class.java))
    }

    private fun openPlaceListing() {
        // The click is tagged "hamburger" on every path here, including the action bar add button
        // and the return from login.
        Analytics.logAddListingClick("hamburger")
        startActivity(Intent(this, PlaceAdActivity::class.java))
    }

    /**
     * Both drawer helpers target nav_view as the drawer child and do nothing when there is no
     * drawer.
     */
    private fun openDrawer() {
        if (slidingMenu != null) {
            slidingMenu!!.openDrawer(findViewById<View>(R.id.nav_view))
        }
    }

    private fun closeDrawer() {
        if (slidingMenu != null) {
            slidingMenu!!.closeDrawer(findViewById<View>(R.id.nav_view))
        }
    }

    /**
     * The account screen is the current one, feature/navigation/MyAccountActivity (in the build and
     * the manifest).
     */
    private fun accountIntent(): Intent =
        Intent().setClassName(this, "com.dranovan.classifieds.feature.navigation.MyAccountActivity")

    /**
     * Logout is handed to the application object, which receives this activity.
     */
    private fun logout() {
        (this.application as KslClassifiedsApplication).logout(this)
    }

    /**
     * These ids point the base class at the drawer variant's app bar, content container and
     * toolbar.
     */
    override val appBarLayoutId: Int
        get() = R.id.with_drawer_app_bar

    override val contentContainerId: Int
        get() = R.id.with_drawer_content_container

    override val toolbarId: Int
        get() = com.dranovan.android.classifieds.R.id.with_drawer_toolbar

    /**
     * Only onDrawerOpened does any work; the other listener callbacks are left empty.
     */
    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

    /**
     * Runs on every open, so the admin status and login state shown always match the current user
     * without recreating the screen.
     */
    override fun onDrawerOpened(drawerView: View) {
        val currentUser = AppData.getCurrentUser()

        if (menuOptionDebug != null) {
            menuOptionDebug!!.visibility = if (currentUser.isAdmin) View.VISIBLE else View.GONE
        }

        // set login/logout text
        val loginButtonTitle: TextView? = if (menuOptionLogin == null) null else menuOptionLogin!!.findViewById<TextView>(R.id.drawer_button_title)
        if (loginButtonTitle != null) {
            if (AppData.getCurrentUser().isLoggedIn) {
                loginButtonTitle.setText(R.string.logout)
            } else {
                loginButtonTitle.setText(R.string.login)
            }
        }

        // Each drawer open is logged as a screen view named "hamburger" for the current vertical.
        Analytics.logScreenView(this, vertical, "hamburger", null, null, null)
    }

    override fun onDrawerClosed(drawerView: View) {}

    override fun onDrawerStateChanged(newState: Int) {}
}
