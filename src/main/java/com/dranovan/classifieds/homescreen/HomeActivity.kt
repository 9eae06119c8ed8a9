/*
 * Runs the classifieds home screen: vertical tabs, a list of customizable listing groups built by
 * HomeQueryGroupsManager, banner and inline ads, onboarding tutorials and in-app update prompts.
 * Rows live in mHomeItems, a customize card followed by the manager's rows; the manager's group
 * callbacks and a Realm listener on UserPreferences edit that list in place and then notify the
 * adapter. Listing data is fetched again on each resume through a network callback, with a
 * cache-bust flag set by bus events, by the app going to background, or by preference changes that
 * arrive while paused. Intent extras can post a listing-detail or saved-search request on ApiBus,
 * and the matching @Subscribe handlers open the resulting screen. Ad placement A or B comes from a
 * local preference or remote config and decides which container holds the banner and whether
 * AdItems are mixed into the list.
 */
package com.dranovan.classifieds.homescreen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.alerts.AlertListingsActivity
import com.dranovan.classifieds.feature.favorites.FavoriteListingsActivity
import com.dranovan.classifieds.activity.GeneralParentCategoryListActivity
import com.dranovan.classifieds.activity.InformationViewActivity
import com.dranovan.classifieds.feature.login.LoginActivity
import com.dranovan.classifieds.feature.mylistings.MyListingsActivity
import com.dranovan.classifieds.activity.PlaceAdActivity
import com.dranovan.classifieds.activity.ResultsActivity
import com.dranovan.classifieds.activity.RightMenuActivity
import com.dranovan.classifieds.activity.SavedSearchesActivity
import com.dranovan.classifieds.activity.SearchActivity
import com.dranovan.classifieds.activity.ServiceCategoryListActivity
import com.dranovan.classifieds.activity.WhatsNewActivity
import com.dranovan.classifieds.analytics.Analytics
import com.dranovan.classifieds.analytics.AnalyticsFormat
import com.dranovan.classifieds.analytics.CommerceAnalytics
import com.dranovan.classifieds.analytics.HomeScreenGAEvents
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.CarRequestEvents
import com.dranovan.classifieds.api.event.CarResponseEvents
import com.dranovan.classifieds.api.event.CommunityRequestEvents
import com.dranovan.classifieds.api.event.CommunityResponseEvents
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.api.event.HomeRequestEvents
import com.dranovan.classifieds.api.event.HomeResponseEvents
import com.dranovan.classifieds.api.event.JobRequestEvents
import com.dranovan.classifieds.api.event.JobResponseEvents
import com.dranovan.classifieds.api.event.KslResponseEvents
import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.dranovan.classifieds.api.event.RentalHomeResponseEvents
import com.dranovan.classifieds.api.event.RequestEvent
import com.dranovan.classifieds.api.event.ResponseEvent
import com.dranovan.classifieds.api.event.UserPreferencesRequestEvents
import com.dranovan.classifieds.api.event.UserPreferencesResponseEvents
import com.dranovan.classifieds.app.Constants
import com.dranovan.classifieds.helper.ActivityHelper
import com.dranovan.classifieds.helper.AdHelper
import com.dranovan.classifieds.helper.ApiError
import com.dranovan.classifieds.helper.DeviceHelper
import com.dranovan.classifieds.helper.DialogHelper
import com.dranovan.classifieds.helper.RemoteConfigManager
import com.dranovan.classifieds.helper.VersionHelper
import com.dranovan.classifieds.helper.setVisible
import com.dranovan.classifieds.homescreen.customize.CustomizeHomeActivity
import com.dranovan.classifieds.homescreen.recyclerview.GroupItem
import com.dranovan.classifieds.homescreen.recyclerview.Item
import com.dranovan.classifieds.homescreen.recyclerview.OnItemClickListener
import com.dranovan.classifieds.homescreen.recyclerview.childrecyclerview.data.JobListingItem
import com.dranovan.classifieds.homescreen.recyclerview.childrecyclerview.data.ListingItem
import com.dranovan.classifieds.homescreen.recyclerview.childrecyclerview.data.SeeMoreItem
import com.dranovan.classifieds.homescreen.recyclerview.data.FloorPlanListing
import com.dranovan.classifieds.homescreen.recyclerview.parentrecyclerview.Adapter
import com.dranovan.classifieds.homescreen.recyclerview.parentrecyclerview.LastItemBottomSpacingDecoration
import com.dranovan.classifieds.homescreen.recyclerview.parentrecyclerview.data.AdItem
import com.dranovan.classifieds.homescreen.recyclerview.parentrecyclerview.data.ChildItem
import com.dranovan.classifieds.homescreen.recyclerview.parentrecyclerview.data.CustomizeItem
import com.dranovan.classifieds.homescreen.recyclerview.parentrecyclerview.data.HeaderItem
import com.dranovan.classifieds.homescreen.recyclerview.parentrecyclerview.data.NoListingsItem
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Tutorial
import com.dranovan.classifieds.model.UserPreferences
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.view.ProgressAlertDialog
import com.dranovan.classifieds.ui.views.VerticalTabs
import com.squareup.otto.Subscribe
import io.realm.RealmResults
import java.lang.ref.WeakReference
import java.util.Date
import kotlin.math.max
import kotlin.math.min

class HomeActivity : RightMenuActivity() {

    companion object {
        /**
         * Bundle keys that openInitialListing puts in a detail request's data.
         * handleListingDetailResponse reads them back to decide whether to log a commerce click
         * and with which group type.
         */
        const val KEY_GROUP_TYPE = "KEY_LOG_GROUP_TYPE"
        const val KEY_LOG_CLICK_EVENT = "KEY_LOG_CLICK_EVENT"
        /**
         * Extras read by handleOpen(Intent). The vertical extra holds a Vertical ordinal, and the
         * view type chooses listing detail, saved-search alerts or search results.
         */
        const val EXTRA_OPEN_VIEW_TYPE = "EXTRA_OPEN_VIEW_TYPE"
        const val EXTRA_OPEN_ENTITY_VERTICAL = "EXTRA_OPEN_ENTITY_VERTICAL"
        const val EXTRA_OPEN_ENTITY_ID = "EXTRA_OPEN_ENTITY_ID"
        const val EXTRA_OPEN_ENTITY_PARENT_ID = "EXTRA_OPEN_ENTITY_PARENT_ID"
        const val EXTRA_OPEN_FROM_NOTIFICATION = "EXTRA_OPEN_FROM_NOTIFICATION"
        /**
         * Passed to startUpdateFlowForResult and matched in onActivityResult. Only a non-OK result
         * for the immediate code raises the blocking update alert.
         */
        private const val REQUEST_CODE_APP_UPDATE_IMMEDIATE = 282828
        private const val REQUEST_CODE_APP_UPDATE_FLEXIBLE = 282829
        /**
         * Counts live HomeActivity instances in the process: onCreate increments it and onDestroy
         * decrements it. A value above one at creation marks the new instance as a duplicate.
         */
        private var homeActivityCreateCount = 0
        /**
         * Bundle key that carries mLastAdPosition across activity recreation.
         */
        private const val KEY_LAST_AD_POSITION = "KEY_LAST_AD_POSITION"
    }

    override fun getLayoutId(): Int = R.layout.activity_home

    override fun getAnalyticsTemplateName(): String = "homepage"

    override fun screenName(): String = "Home Screen"

    /**
     * True when another HomeActivity was alive at creation. handleListingDetailResponse then
     * finishes this instance after the listing screen opens.
     */
    private var mShouldFinishAfterListingDetailOpen: Boolean = false
    /**
     * Set while the blocking update-required alert is showing. checkForAppUpdate returns early
     * during that time, so onStart cannot start a second update flow behind the dialog.
     */
    private var displayingUpdateRequiredAlert = false
    /**
     * Set by the What's New result callback, which Android delivers before the next onResume. That
     * resume therefore skips the terms dialog, and the flag is reset at the end of every onResume.
     */
    private var mShownWhatsNew: Boolean = false
    /**
     * Set by a see-more click. The next onResume scrolls the child carousels back to their first
     * item and then clears the flag.
     */
    private var mScrollListingsToStartOnResume: Boolean = false
    /**
     * Set by listing-state bus events, by process backgrounding, or by a preference change while
     * not resumed. onResume passes its value to the network callback as the cache-bust argument
     * and then clears it.
     */
    private var mBustListingsCacheOnResume: Boolean = false
    private var mAdapter: Adapter? = null
    /**
     * Replaced on every onResume and unregistered in onPause, so this activity registers at most
     * one callback while resumed.
     */
    private var connectivityManagerCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Records that the pending saved-search request came from a notification, so the response can
     * log the push analytics event. It is cleared whenever that request is dropped or answered.
     */
    private var mIsAlertListingsLaunchFromNotification: Boolean = false
    /**
     * Ordered home rows: a CustomizeItem at index 0, then the manager's header and child rows,
     * with AdItems mixed in under placement B. The preference listener, the group callbacks and
     * the ad helpers all mutate this list in place.
     */
    private val mHomeItems = mutableListOf<Item>()
    /**
     * Banner hosts for placement A and placement B. getAdViewGroup picks one and falls back to A
     * for unknown placement values.
     */
    private var mAdViewContainerA: ViewGroup? = null
    private var mAdViewContainerB: ViewGroup? = null
    /**
     * Created lazily by requestBannerAd. It is destroyed when the placement changes or when the
     * activity is destroyed.
     */
    private var mAdView: PublisherAdView? = null
    /**
     * The placement applied last. updateAdPosition compares against it to decide whether to
     * rebuild the banner, and insertInlineAds checks it before adding inline ads.
     */
    private var mLastAdPosition: String? = null
    /**
     * Async Realm query. Its change listener rebuilds the rows when the user's set of groups
     * changes, and onDestroy removes its listeners.
     */
    private var mUserPrefResults: RealmResults<UserPreferences>? = null
    private var appUpdateManager: AppUpdateManager? = null
    /**
     * Kept so onDestroy can remove it from the process lifecycle, which outlives this activity.
     */
    private var mProcessLifecycleObserver: LifecycleObserver? = null

    /**
     * Created in onCreate with mOnGroupChangedListener, so onStart, onResume and the click
     * handlers all depend on onCreate having run first.
     */
    private lateinit var mQueryGroupsManager: HomeQueryGroupsManager
    /**
     * Loading dialog for the latest deep-link request. The matching response handler dismisses it.
     */
    private var mSubmitProgress: ProgressAlertDialog? = null

    /**
     * When What's New closes, mark it as shown and display the tutorials.
     */
    private val openWhatsNewActivity: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            mShownWhatsNew = true
            triggerTutorialsDisplay()
        }

    /**
     * Continues to saved searches only if login returned RESULT_OK. A cancelled login does
     * nothing.
     */
    private val openLoginActivityForSavedSearches: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            if (activityResult.resultCode == RESULT_OK) {
                openSavedSearchesFromAddSavedSearchClick()
            }
        }

    /**
     * Continues to the customize screen only after a successful login.
     */
    private val openLoginActivityForCustomize: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            if (activityResult.resultCode == RESULT_OK) {
                openCustomize()
            }
        }

    /**
     * Otto subscriber object registered on ApiBus from onCreate until onDestroy, so it also sees
     * events posted while another screen is in front. Each handler only sets
     * mBustListingsCacheOnResume, and the actual refetch waits for the next onResume.
     */
    private val listingStateChangedSubscriptions = object {
        @Subscribe
        fun onRentalHomeDeactivateResponse(e: RentalHomeResponseEvents.ActivateListing) {
            mBustListingsCacheOnResume = true
        }

        @Subscribe
        fun onRentalHomeActivateResponse(e: RentalHomeResponseEvents.DeactivateListing) {
            mBustListingsCacheOnResume = true
        }

        @Subscribe
        fun onRentalHomeDeleteResponse(e: RentalHomeResponseEvents.DeleteListing) {
            mBustListingsCacheOnResume = true
        }

        @Subscribe
        fun onRentalHomeSaveListingResponse(e: RentalHomeResponseEvents.SaveListing) {
            mBustListingsCacheOnResume = true
        }

        @Subscribe
        fun onAddFavoriteListingResponse(e: KslResponseEvents.AddFavorite) {
            mBustListingsCacheOnResume = true
        }

        @Subscribe
        fun onRemoveFavoriteListingResponse(e: KslResponseEvents.RemoveFavorite) {
            mBustListingsCacheOnResume = true
        }
    }

    //region LifeCycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ApiBus.register(listingStateChangedSubscriptions)
        setEnableSiftScienceCalls(true)
        setHomeActivity(true)
        initSlidingMenu(savedInstanceState)

        setAppBarElevation(0f)

        this.mAdViewContainerA = findViewById(com.dranovan.android.classifieds.R.id.ad_view)
        this.mAdViewContainerB = findViewById(R.id.ad_view_option_b)

        // Must be assigned before onStart calls checkForAppUpdate, because the install listener
        // registered there drives this bar.
        appUpdateProgressIndicator = findViewById(R.id.app_update_progress)

        // The count is incremented before the comparison, so the first instance sees 1 and any
        // instance created while another is alive sees 2 or more.
        homeActivityCreateCount++
        if (homeActivityCreateCount > 1) {
            mShouldFinishAfterListingDetailOpen = true
        }
        VersionHelper.getInstance().updateVersionCode()

        // The manager gets the listener that edits mHomeItems when a group is removed or comes
        // back empty.
        mQueryGroupsManager = HomeQueryGroupsManager(mOnGroupChangedListener)

        supportActionBar!!.setIcon(R.drawable.ic_title_logo)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        // Tab taps open each vertical's browse screen. Homes opens the Communities search type,
        // and any other vertical is ignored.
        val verticalTabs = findViewById<VerticalTabs>(R.id.vertical_tabs)
        verticalTabs.setListener(object : VerticalTabs.OnVerticalSelectedListener {
            override fun onVerticalSelected(vertical: Vertical) {
                when (vertical) {
                    Vertical.General -> openClassifiedsCategories()
                    Vertical.Cars -> openCars()
                    Vertical.Homes -> openHomes(Constants.HomesSearchType.Communities)
                    Vertical.Jobs -> openJobs()
                    Vertical.Services -> openServices()
                    else -> {
                    }
                }
            }
        })

        // Intent extras are handled here on creation and again in onNewIntent for later intents.
        handleOpen(intent)

        if (getKslApplication().needsGooglePlayServices()) {
            DialogHelper.showAlert(this, "Please install Google Play Services from the Google Play store, this app may not function correctly without it.")
        }

        // The OS-update notice is marked handled only from the alert's callback, so the flag stays
        // set if that callback never runs.
        if (VersionHelper.getInstance().needsDisplayUpdateOS()) {
            DialogHelper.showAlert(this, getString(R.string.hey_there), getString(R.string.update_os)) {
                VersionHelper.getInstance().setNeedsDisplayUpdateOSHandled()
            }
        }

        // Pull-to-refresh fetches with the cache bust on and hides the spinner immediately instead
        // of waiting for the fetch to finish.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            mQueryGroupsManager.fetchData(true, mAdapter, this)
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
        }

        // ProcessLifecycleOwner sends ON_STOP only when the whole app goes to the background.
        // Moving between screens inside the app does not bust the cache, but coming back from
        // outside the app does.
        val processObserver = object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onEnteredBackground() {
                mBustListingsCacheOnResume = true
            }
        }
        mProcessLifecycleObserver = processObserver
        ProcessLifecycleOwner.get().lifecycle.addObserver(processObserver)

        // Vertical list with fixed size; the decoration adds bottom padding only after the last
        // row.
        findViewById<RecyclerView>(R.id.home_recycler_view).layoutManager = LinearLayoutManager(this)
        val bottomPadding = resources.getDimensionPixelSize(R.dimen.home_recycler_view_child_bottom_padding)
        findViewById<RecyclerView>(R.id.home_recycler_view).addItemDecoration(LastItemBottomSpacingDecoration(bottomPadding))
        findViewById<RecyclerView>(R.id.home_recycler_view).setHasFixedSize(true)

        // The first rows are built before the adapter exists. Inline ads are added later, when
        // onResume calls updateAdPosition.
        mHomeItems.addAll(setupQueryGroupsManager(mQueryGroupsManager))
        // Realm calls this listener when the async query first loads and again after each change
        // to UserPreferences.
        mUserPrefResults = DataStore.getRealm().where(UserPreferences::class.java).findAllAsync()
        mUserPrefResults?.addChangeListener {
            // A throwaway manager with no listener is set up only to compute the row ids the new
            // preferences would produce. The live manager and the rows stay untouched when nothing
            // differs.
            val newQueryGroupsManager = HomeQueryGroupsManager(null)
            val newItems = setupQueryGroupsManager(newQueryGroupsManager)
            val newIds = newItems.map { it.id }
            val currentIds = mHomeItems.map { it.id }
            // The id lists are compared in order, so adding, removing or reordering a group all
            // count as a change, while the first load with the same groups does not.
            val hasChanges = newIds != currentIds
            if (hasChanges) {
                mHomeItems.clear()
                // Rows are rebuilt with the live manager so its group state matches the rows.
                // Inline ads are then added back, because clear() removed them.
                val items = setupQueryGroupsManager(mQueryGroupsManager)
                mHomeItems.addAll(items)
                insertInlineAds(mHomeItems)
                mAdapter?.notifyDataSetChanged()
                // Fetch now only while resumed. Otherwise the fetch is left to onResume, with the
                // cache bust set.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    mQueryGroupsManager.fetchData(false, mAdapter, this)
                } else {
                    mBustListingsCacheOnResume = true
                }
            }
        }

        // Clicks are routed by row type, and view.id tells apart the buttons inside one row.
        mAdapter = Adapter(mHomeItems, object : OnItemClickListener {
            override fun onItemClicked(view: View, item: Item?) {
                when (item) {
                    is CustomizeItem -> {
                        // Only the customize button reacts; other taps on the card are ignored.
                        // Logged-out users go through login and reach customize only on RESULT_OK.
                        if (view.id == R.id.button_customize) {
                            Analytics.triggerGaEvent(HomeScreenGAEvents.eventForCustomizeClicked())
                            if (AppData.getCurrentUser().isLoggedIn) {
                                openCustomize()
                            } else {
                                openLoginActivityForCustomize.launch(Intent(this@HomeActivity, LoginActivity::class.java))
                            }
                        }
                    }
                    is ListingItem -> {
                        val listing = item.listing
                        // Rows without a listing id do nothing. A floor plan passes its community
                        // slug as the parent id, and openInitialListing uses it to request the
                        // community as well.
                        if (!listing.listingId.isNullOrEmpty()) {
                            val parentId = when (listing) {
                                is FloorPlanListing -> listing.communitySlug
                                else -> null
                            }
                            // Passing logClickEvent true makes the response handler log a commerce
                            // click tagged with this group type.
                            openInitialListing(listing.vertical, listing.listingId, parentId, true, listing.groupType)
                        }
                    }
                    is JobListingItem -> {
                        val listing = item.listing
                        if (!listing.listingId.isNullOrEmpty()) {
                            openInitialListing(listing.vertical, listing.listingId, null, true, listing.groupType)
                        }
                    }
                    is HeaderItem -> {
                        when (view.id) {
                            R.id.view_holder_header_text_view -> handleSeeMoreClick(item)
                            R.id.view_holder_header_trash_button -> handleTrashClicked(view, item)
                        }
                    }
                    is SeeMoreItem -> {
                        handleSeeMoreClick(item)
                    }
                    is NoListingsItem -> {
                        // Call to action for an empty group. Favorites and featured open the
                        // vertical; saved search fills the search options from the group and opens
                        // search; my listings opens the listings manager for RentalHomes and the
                        // place-ad flow for other verticals. Unknown group types do nothing.
                        when (item.groupType) {
                            "favorites" -> openVertical(item.vertical)
                            "featured" -> openVertical(item.vertical)
                            "savedSearch" -> {
                                mQueryGroupsManager.updateSearchOptions(item.vertical, item.groupType, item.groupId)
                                openSearch(item.vertical)
                            }
                            "myListings" -> {
                                when (item.vertical) {
                                    Vertical.RentalHomes -> openMyListings(item.vertical)
                                    else -> openPlaceListing(item.vertical)
                                }
                            }
                        }
                    }
                }
            }
        })
        findViewById<RecyclerView>(R.id.home_recycler_view).adapter = mAdapter
    }

    /**
     * The placement survives recreation, so updateAdPosition compares against the value that was
     * actually applied last.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_LAST_AD_POSITION, mLastAdPosition)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        mLastAdPosition = savedInstanceState.getString(KEY_LAST_AD_POSITION)
    }

    /**
     * If an immediate update is cancelled or fails, the blocking alert is shown. Flexible results
     * are ignored because progress arrives through appInstallStateListener. Other request codes go
     * to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        println("[APP_UPDATE] HomeActivity.onActivityResult - request: ${requestCode}, result: ${resultCode}, data: ${data}")
        when (requestCode) {
            REQUEST_CODE_APP_UPDATE_IMMEDIATE -> {
                if (resultCode != Activity.RESULT_OK) {
                    displayUpdateRequiredAlert()
                }
            }
            REQUEST_CODE_APP_UPDATE_FLEXIBLE -> {}
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Logs a header or more-link analytics event and then navigates by group type. It also sets
     * the scroll flag so the carousels start at the beginning when the user returns. Group types
     * not handled below produce only the analytics event.
     */
    fun handleSeeMoreClick(item: GroupItem) {
        mScrollListingsToStartOnResume = true
        when (item) {
            is HeaderItem -> {
                Analytics.triggerGaEvent(
                    HomeScreenGAEvents.eventForHeaderClicked(
                        item.vertical,
                        item.groupType,
                        item.headerText
                    )
                )
            }
            is SeeMoreItem -> {
                // More-link events include the group's header text, or an empty string when the
                // adapter finds no header for the group.
                Analytics.triggerGaEvent(
                    HomeScreenGAEvents.eventForMoreClicked(
                        item.vertical,
                        item.groupType,
                        item.text,
                        mAdapter?.findHeaderItemForGroup(item)?.headerText ?: ""
                    )
                )
            }
        }

        when (item.groupType) {
            "favorites" -> openFavorites(item.vertical)
            "featured" -> {
                // Featured opens results for General, Cars, Communities and Jobs only. Only Jobs
                // sets refine options first; the others open unfiltered.
                when (item.vertical) {
                    Vertical.General -> openClassifieds()
                    Vertical.Cars -> openCars()
                    Vertical.Communities -> openHomes(Constants.HomesSearchType.Communities)
                    Vertical.Jobs -> {
                        mQueryGroupsManager.updateRefineOptionsForSrp(item.vertical, item.groupType)
                        openJobs()
                    }
                }
            }
            "savedSearch" -> {
                // The saved search's refine options are set on the manager before the results
                // screen for its vertical is started.
                mQueryGroupsManager.updateRefineOptionsForSrp(item.vertical, item.groupType, item.groupId)
                when (item.vertical) {
                    Vertical.General -> openClassifieds()
                    Vertical.Cars -> openCars()
                    Vertical.Communities -> openHomes(Constants.HomesSearchType.Communities)
                    Vertical.Jobs -> openJobs()
                    Vertical.Homes -> openHomes(Constants.HomesSearchType.ForSale)
                    Vertical.RentalHomes -> openHomes(Constants.HomesSearchType.ForRent)
                }
            }
            "myListings" -> openMyListings(item.vertical)
        }
    }

    /**
     * Logged in: removes the group from local UserPreferences, pushes the whole preferences object
     * to the server, and offers undo. Undo re-adds the group with the returned id and pushes
     * again. Logged out: opens login, then customize.
     */
    fun handleTrashClicked(view: View, item: HeaderItem) {
        if (AppData.getCurrentUser().isLoggedIn) {
            val userPrefId = UserPreferences.remove(item.groupType, item.vertical, item.groupId)
            val preferences = UserPreferences.current()
            // The server update is skipped when there is no current preferences object.
            if (preferences != null) {
                postApiRequest(UserPreferencesRequestEvents.UpdatePreferences(preferences))
            }
            Snackbar.make(view, getString(R.string.removed_homescreen_item, item.headerText), Snackbar.LENGTH_SHORT)
                .setAction(R.string.undo) { _ ->
                    UserPreferences.add(item.groupType, item.vertical, item.groupId, userPrefId)
                    val preferences = UserPreferences.current()
                    if (preferences != null) {
                        postApiRequest(UserPreferencesRequestEvents.UpdatePreferences(preferences))
                    }
                }
                .show()
        } else {
            openLoginActivityForCustomize.launch(Intent(this, LoginActivity::class.java))
        }
    }

    /**
     * Maps a vertical to its browse screen for empty-group taps. Services, Undefined and other
     * verticals do nothing.
     */
    fun openVertical(vertical: Vertical) {
        when (vertical) {
            Vertical.General -> openClassifieds()
            Vertical.Cars -> openCars()
            Vertical.Communities -> openHomes(Constants.HomesSearchType.Communities)
            Vertical.Jobs -> openJobs()
            Vertical.Homes -> openHomes(Constants.HomesSearchType.ForSale)
            Vertical.RentalHomes -> openHomes(Constants.HomesSearchType.ForRent)
        }
    }

    override fun onResume() {
        super.onResume()

        // The flag is passed by value before it is cleared. The callback captures that value, so
        // every onAvailable during this resume uses it.
        registerNetworkListener(mBustListingsCacheOnResume)

        mBustListingsCacheOnResume = false

        // At most one of What's New, the updated terms or the tutorials runs per resume, in that
        // order of priority.
        when {
            VersionHelper.getInstance().needsDisplayWhatsNew() -> {
                openWhatsNewActivity.launch(Intent(this, WhatsNewActivity::class.java))
                // Cleared right after launch so What's New appears only once.
                VersionHelper.getInstance().setNeedsDisplayWhatsNew(false)
            }
            !mShownWhatsNew && VersionHelper.getInstance().needsDisplayUpdatedTerms() -> {
                showUpdatedTermsDialog()
            }
            else -> {
                triggerTutorialsDisplay()
            }
        }
        mShownWhatsNew = false

        // After a trip through see-more, the carousels go back to their first item.
        if (mScrollListingsToStartOnResume) {
            mScrollListingsToStartOnResume = false
            mAdapter?.scrollChildrenToStart()
        }

        // The placement must be applied first. It may destroy mAdView, and requestBannerAd then
        // builds a new banner in the right container.
        updateAdPosition()

        requestBannerAd()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume.
        unregisterNetworkListener()
    }

    override fun onStart() {
        super.onStart()
        println("[APP_UPDATE] HomeActivity.onStart")
        // The manager's start and stop calls bracket the visible period. The install listener
        // registered in checkForAppUpdate is released in onStop.
        mQueryGroupsManager.onStart()
        checkForAppUpdate()
    }

    override fun onStop() {
        super.onStop()
        println("[APP_UPDATE] HomeActivity.onStop")
        mQueryGroupsManager.onStop()
        appUpdateManager?.unregisterListener(appInstallStateListener)
    }

    /**
     * On API 24 and higher this tracks the default network; below that it tracks any network with
     * internet capability. Registration delivers onAvailable for a network that is already
     * connected, which is what normally triggers the fetch on resume. The callback runs off the
     * main thread, so the fetch is posted with runOnUiThread.
     */
    private fun registerNetworkListener(bustCache: Boolean) {
        connectivityManagerCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                runOnUiThread {
                    mQueryGroupsManager.fetchData(bustCache, mAdapter, this@HomeActivity)
                }
            }
        }

        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val callback = connectivityManagerCallback
            if (callback != null && connectivityManager != null) {
                connectivityManager.registerDefaultNetworkCallback(callback)
            }
        } else {
            val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
            val callback = connectivityManagerCallback
            if (callback != null && connectivityManager != null) {
                connectivityManager.registerNetworkCallback(request, callback)
            }
        }

        // When offline, no onAvailable will arrive, so the rows are fetched once without the cache
        // bust.
        if (!DeviceHelper.hasInternetConnection(this)) {
            mQueryGroupsManager.fetchData(false, mAdapter, this)
        }
    }

    private fun unregisterNetworkListener() {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val callback = connectivityManagerCallback
        if (callback != null && connectivityManager != null) {
            connectivityManager.unregisterNetworkCallback(callback)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the increment in onCreate.
        homeActivityCreateCount--
        AdHelper.destroyPublisherAdView(mAdView)
        mQueryGroupsManager.onDestroy()
        // Removes the Realm listener, the process observer and the bus subscriber, all of which
        // point back into this instance.
        mUserPrefResults?.removeAllChangeListeners()
        mProcessLifecycleObserver?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
        mProcessLifecycleObserver = null
        ApiBus.unregister(listingStateChangedSubscriptions)
    }

    /**
     * Runs setup on the given manager and puts a CustomizeItem first, so row 0 is always the
     * customize card.
     */
    private fun setupQueryGroupsManager(queryGroupsManager: HomeQueryGroupsManager): MutableList<Item> {
        val queryGroupsManagerOutput = queryGroupsManager.setup(this)
        val items = mutableListOf<Item>()
        items.add(CustomizeItem())
        items.addAll(queryGroupsManagerOutput)
        return items
    }
    //endregion

    //region Display Tutorials

    override fun onDisplayTutorials() {
        super.onDisplayTutorials()
        val tutorials = ArrayList<Tutorial>()

        // Offset that centres a tooltip under the toolbar: (toolbar width − tooltip width) / 2, or
        // 0 before layout. Example: a 1080 px toolbar and a 600 px tooltip give 240.
        val leftOffsetX = if (findViewById<Toolbar>(R.id.with_drawer_toolbar).width > 0) {
            ((findViewById<Toolbar>(R.id.with_drawer_toolbar).width - resources.getDimensionPixelSize(R.dimen.tutorial_tooltip_width)).toFloat()) / 2.0
        } else {
            0.0
        }

        tutorials.add(Tutorial.Builder()
            .id(Tutorial.Id.HOME_NEW)
            .position(Tutorial.Position.BOTTOM)
            .anchor(WeakReference(findViewById(R.id.home_vertical_tabs_app_bar_layout)))
            .arrowVisible(false)
            .build())

        // The menu tooltip shifts left by that offset and never right: −240 in the example. If the
        // tooltip is wider than the toolbar, the offset is negative and this clamps to 0.
        tutorials.add(Tutorial.Builder()
            .id(Tutorial.Id.HOME_MENU)
            .position(Tutorial.Position.BOTTOM)
            .anchor(WeakReference(findViewById(R.id.with_drawer_toolbar)))
            .displayOffsetX(min(0.0, -leftOffsetX).toInt())
            .arrowPosition(0.085f)
            .arrowConstraints(Tutorial.ArrowConstraints.ALIGN_PARENT)
            .arrowVisible(true)
            .build())

        // The add-listing tooltip shifts right by the same amount, clamped at 0.
        tutorials.add(Tutorial.Builder()
            .id(Tutorial.Id.HOME_ADD_LISTING)
            .position(Tutorial.Position.BOTTOM)
            .anchor(WeakReference(findViewById(R.id.with_drawer_toolbar)))
            .displayOffsetX(max(0.0, leftOffsetX).toInt())
            .arrowPosition(0.76f)
            .arrowConstraints(Tutorial.ArrowConstraints.ALIGN_PARENT)
            .arrowVisible(true)
            .build())

        // The customize tooltip anchors to the tab bar with a fixed vertical offset of 180.
        tutorials.add(Tutorial.Builder()
            .id(Tutorial.Id.HOME_CUSTOMIZE)
            .position(Tutorial.Position.BOTTOM)
            .anchor(WeakReference(findViewById(R.id.home_vertical_tabs_app_bar_layout)))
            .displayOffsetY(180)
            .arrowVisible(true)
            .build())

        displayTutorials(tutorials)
    }
    //endregion

    //region Open Entity

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleOpen(intent)
    }

    /**
     * The vertical extra is used directly as an index into Vertical.values(), so it must be a
     * valid ordinal. A missing extra falls back to Undefined.
     */
    private fun handleOpen(intent: Intent) {
        handleOpen(
            intent.getStringExtra(EXTRA_OPEN_VIEW_TYPE),
            Vertical.values()[intent.getIntExtra(EXTRA_OPEN_ENTITY_VERTICAL, Vertical.Undefined.ordinal)],
            intent.getStringExtra(EXTRA_OPEN_ENTITY_ID),
            intent.getStringExtra(EXTRA_OPEN_ENTITY_PARENT_ID),
            intent.getBooleanExtra(EXTRA_OPEN_FROM_NOTIFICATION, false)
        )
    }

    /**
     * listingDetail opens a listing, savedSearchAlerts loads a saved search, and searchResults
     * opens results when a vertical is given. A missing view type with a vertical and a non-empty
     * id is treated as listing detail. Any other combination does nothing.
     */
    private fun handleOpen(viewType: String?, vertical: Vertical, entityId: String?, entityParentId: String?,
                           fromNotification: Boolean) {
        println("[NOTIF_TEST] HomeActivity.handleOpen: $viewType on $vertical with $entityId")
        if ("listingDetail" == viewType) {
            openInitialListing(vertical, entityId, entityParentId)
        } else if ("savedSearchAlerts" == viewType) {
            this.mIsAlertListingsLaunchFromNotification = fromNotification
            openInitialSavedSearchAlerts(vertical, entityId)
        } else if ("searchResults" == viewType && vertical != Vertical.Undefined) {
            openSearchResults(vertical)
        } else if (viewType == null && vertical != Vertical.Undefined) {
            if (entityId != null && entityId.isNotEmpty()) {
                openInitialListing(vertical, entityId, entityParentId)
            }
        }
    }

    private fun openInitialListing(vertical: Vertical?, listingId: String?, parentId: String?, logClickEvent: Boolean = false,
                                   groupType: String? = null) {
        if (listingId.isNullOrEmpty()) {
            return
        }
        var requestEvent: RequestEvent? = null
        when (vertical) {
            Vertical.General -> requestEvent = GeneralRequestEvents.ListingDetail(listingId, true)
            Vertical.Cars -> {
                requestEvent = CarRequestEvents.ListingDetail()
                requestEvent.listingId = listingId
                requestEvent.incrementViewed = true
            }
            Vertical.Communities -> {
                requestEvent = CommunityRequestEvents.ListingDetail()
                requestEvent.listingId = listingId
            }
            Vertical.Jobs -> {
                requestEvent = JobRequestEvents.ListingDetail()
                requestEvent.listingId = listingId
            }
            Vertical.Homes -> {
                requestEvent = HomeRequestEvents.ListingDetail()
                requestEvent.listingId = listingId
            }
            Vertical.RentalHomes -> {
                requestEvent = RentalHomeRequestEvents.ListingDetail()
                requestEvent.listingId = listingId
            }
            // Floor plans are looked up by slug; when a parent id is given, the community is
            // requested too.
            Vertical.FloorPlans -> {
                val floorPlan = CommunityRequestEvents.FloorPlan()
                floorPlan.slug = listingId
                if (!parentId.isNullOrEmpty()) {
                    floorPlan.communityId = parentId
                    floorPlan.requestCommunity = true
                }
                requestEvent = floorPlan
            }
        }

        if (requestEvent != null) {
            mSubmitProgress = ProgressAlertDialog(this, resources.getString(R.string.loading_listing))
            mSubmitProgress?.show()

            // This bundle travels with the event and comes back as event.requestEvent.data in
            // handleListingDetailResponse.
            val requestData = Bundle()
            requestData.putBoolean(KEY_LOG_CLICK_EVENT, logClickEvent)
            requestData.putString(KEY_GROUP_TYPE, groupType)
            requestEvent.data = requestData

            postApiRequest(requestEvent)
        }
    }

    /**
     * Only General and Cars saved searches are handled. Any other vertical, or an empty id, posts
     * nothing and clears the notification flag so it cannot carry over to a later response.
     */
    private fun openInitialSavedSearchAlerts(vertical: Vertical?, savedSearchId: String?) {
        var requestEvent: RequestEvent? = null
        if (!savedSearchId.isNullOrEmpty()) {
            when (vertical) {
                Vertical.General -> requestEvent = GeneralRequestEvents.SavedSearch(savedSearchId)
                Vertical.Cars -> {
                    requestEvent = CarRequestEvents.SavedSearch()
                    requestEvent.id = savedSearchId
                }
            }
        }

        if (requestEvent != null) {
            mSubmitProgress = ProgressAlertDialog(this, resources.getString(R.string.loading))
            mSubmitProgress?.show()
            postApiRequest(requestEvent)
        } else {
            mIsAlertListingsLaunchFromNotification = false
        }
    }

    /**
     * Maps home-type verticals to a search type, opens results, then finishes this activity so it
     * leaves the back stack.
     */
    private fun openSearchResults(vertical: Vertical) {
        val intent = Intent(this@HomeActivity, ResultsActivity::class.java)
        intent.putExtra("EXTRA_VERTICAL", vertical.ordinal)
        when (vertical) {
            Vertical.Communities -> intent.putExtra("EXTRA_SEARCH_TYPE", Constants.HomesSearchType.Communities.ordinal)
            Vertical.Homes -> intent.putExtra("EXTRA_SEARCH_TYPE", Constants.HomesSearchType.ForSale.ordinal)
            Vertical.RentalHomes -> intent.putExtra("EXTRA_SEARCH_TYPE", Constants.HomesSearchType.ForRent.ordinal)
        }
        startActivity(intent)
        finish()
    }

    /**
     * On an API error, ApiError handles it and the dialog is dismissed. Otherwise a commerce click
     * is logged if requested (position −1), the listing screen opens, the dialog is dismissed, and
     * a duplicate instance finishes itself.
     */
    private fun handleListingDetailResponse(event: ResponseEvent, listing: Listing?) {
        if (ApiError.invalidResponseAndHandle(this, this, event)) {
            mSubmitProgress?.dismiss()
            return
        }
        val requestData = event.requestEvent?.data as? Bundle
        if (requestData?.getBoolean(KEY_LOG_CLICK_EVENT, false) == true) {
            CommerceAnalytics.logClickEvent(
                listing,
                -1,
                "homescreen",
                requestData.getString(KEY_GROUP_TYPE))
        }
        ActivityHelper.openListingActivity(this, null, listing, null, -1)
        mSubmitProgress?.dismiss()

        if (mShouldFinishAfterListingDetailOpen) {
            finish()
        }
    }

    /**
     * The flag is copied and cleared first, so it resets even on an error. Both Car and General
     * saved-search events arrive here through their bus handlers.
     */
    private fun handleSavedSearchResponse(event: KslResponseEvents.SavedSearch) {
        val isAlertsFromNotification = mIsAlertListingsLaunchFromNotification
        mIsAlertListingsLaunchFromNotification = false
        if (ApiError.invalidResponseAndHandle(this, this, event)) {
            mSubmitProgress?.dismiss()
            return
        }

        mSubmitProgress?.dismiss()

        val savedSearch = event.savedSearch
        val remoteSavedSearch = savedSearch?.remoteSavedSearch
        // Alert listings open only when both the saved search and its remote part are present;
        // otherwise nothing opens once the dialog closes.
        if (savedSearch != null && remoteSavedSearch != null) {
            if (isAlertsFromNotification) {
                val vertical = AnalyticsFormat.getVerticalName(event.vertical)
                Analytics.triggerGaEvent("push notification|saved search alert", vertical,
                    AnalyticsFormat.getSavedSearchAction(savedSearch, false))
            }
            val intent = Intent(this@HomeActivity, AlertListingsActivity::class.java)
            intent.putExtra("EXTRA_VERTICAL", event.vertical.ordinal)
            intent.putExtra("EXTRA_SAVED_SEARCH_ID", savedSearch.id)
            intent.putExtra("EXTRA_SAVED_SEARCH_NAME", savedSearch.name)
            intent.putExtra("EXTRA_ALERTS_ENABLED", remoteSavedSearch.isAlertsEnabled)
            intent.putExtra("EXTRA_ALERTS_EMAIL_FREQUENCY", remoteSavedSearch.emailAlertFrequency)
            intent.putExtra("EXTRA_ALERTS_PUSH_FREQUENCY", remoteSavedSearch.pushAlertFrequency)
            startActivity(intent)
        }
    }
    //endregion

    //region Menu

    private fun requestBannerAd() {
        // requestBannerAd returns early when no container exists. It builds the banner once per
        // placement and loads a fresh ad on every call, which means on every resume.
        if (getAdViewGroup() == null) {
            return
        }
        val adUnitId = AdHelper.getAdUnitId(Vertical.Undefined, null, null)

        if (this.mAdView == null) {
            getAdViewGroup()?.removeAllViews()
            this.mAdView = PublisherAdView(this)
            mAdView?.setAdSizes(AdSize.BANNER)
            mAdView?.adUnitId = adUnitId
            val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            mAdView?.layoutParams = layoutParams
            getAdViewGroup()?.addView(this.mAdView)
        }

        // The ad request passes the home position, the default unit id and the banner's own
        // height.
        mAdView!!.loadAd(
            AdHelper.getAdRequest(
                this,
                Vertical.Undefined,
                null,
                mAdView!!.adSize.height,
                AdHelper.AdPosition.Home,
                adUnitId
            )
        )
    }

    private fun showUpdatedTermsDialog() {
        // The terms flag is cleared as soon as the dialog is shown, whichever button is pressed.
        // More info opens the classifieds terms page.
        AlertDialog.Builder(this)
            .setMessage(getResources().getString(R.string.terms_of_service_updated))
            .setPositiveButton(android.R.string.ok) { _, _ -> }
            .setNegativeButton(R.string.more_info) { _, _ ->
                val intent = Intent(this, InformationViewActivity::class.java)
                intent.putExtra("EXTRA_DISPLAY_TYPE", InformationViewActivity.DisplayType.CLASSIFIEDS_TERMS.ordinal)
                startActivity(intent)
            }.show()

        VersionHelper.getInstance().setNeedsDisplayUpdatedTerms(false)
    }
    //endregion

    //region App Update

    private var appUpdateProgressIndicator: LinearProgressIndicator? = null

    fun checkForAppUpdate() {
        // Skipped while the blocking alert is up. The install listener is unregistered and
        // registered again so that repeated onStart calls do not stack duplicates; then Play is
        // asked for update info.
        println("[APP_UPDATE] HomeActivity.checkForAppUpdate - displayingUpdateRequiredAlert: $displayingUpdateRequiredAlert")
        if (displayingUpdateRequiredAlert) {
            return
        }

        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(applicationContext)
        }
        appUpdateManager?.unregisterListener(appInstallStateListener)
        appUpdateManager?.registerListener(appInstallStateListener)

        val appUpdateInfoTask = appUpdateManager?.appUpdateInfo
        appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo ->
            val isHighPriority = appUpdateInfo.updatePriority() == 5 // priority 5 forces an immediate update
            // days of staleness required before prompting for a flexible update
            val staleDaysThreshold = when (appUpdateInfo.updatePriority()) {
                1 -> 5
                2 -> 3
                3 -> 1
                else -> 0
            }
            // Priorities 1, 2 and 3 wait 5, 3 and 1 stale days and prompt once per version.
            // Priority 4 prompts at once, up to twice, a week apart. Priority 5 is immediate and
            // ignores these limits. Priority 0 never starts a flow because of the check for
            // priority above 0 further down.
            val maxAlertCount = if (appUpdateInfo.updatePriority() == 4) 2 else 1
            val alertNagThresholdSeconds = if (appUpdateInfo.updatePriority() == 4) 60 * 60 * 24 * 7 else 0 // one week between prompts
            val updateRequestCode = if (isHighPriority) REQUEST_CODE_APP_UPDATE_IMMEDIATE else REQUEST_CODE_APP_UPDATE_FLEXIBLE
            val appUpdateType = if (isHighPriority) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE

            var shouldPrompt = true

            // Applies to flexible updates only. For a version that was already prompted, another
            // prompt is allowed while the count is below the limit and the interval has passed.
            // Example at priority 4: after the first prompt the count is 1 < 2, so a second comes
            // after 604800 s; after that, a count of 2 blocks further prompts.
            if (!isHighPriority &&
                VersionHelper.getInstance().lastInAppUpdatePromptVersionCode == appUpdateInfo.availableVersionCode()) {
                if (VersionHelper.getInstance().lastInAppUpdatePromptCount < maxAlertCount) {
                    val lastTime = VersionHelper.getInstance().lastInAppUpdatePromptTime
                    val secondsSince = (Date().time - Date(lastTime).time) / 1000
                    shouldPrompt = lastTime == 0L || (secondsSince >= alertNagThresholdSeconds)
                } else {
                    shouldPrompt = false
                }
            }

            println("[APP_UPDATE] HomeActivity.checkForAppUpdate - shouldPrompt: ${shouldPrompt}, installStatus: ${appUpdateInfo.installStatus()}, updateAvailability: ${appUpdateInfo.updateAvailability()}")
            // A downloaded flexible update comes first and offers a restart. An update already in
            // progress is resumed with the flow, whatever the prompt limits say.
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                // flexible update was downloaded but not installed yet
                displayUpdateDownloadedSnackbar()
            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // update already in progress
                if (isHighPriority) {
                    VersionHelper.getInstance().setIsFirstLaunchAfterImmediateUpdate(true)
                }
                try {
                    appUpdateManager?.startUpdateFlowForResult(appUpdateInfo, appUpdateType, this, updateRequestCode)
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            } else if (shouldPrompt && appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // regular update
                val daysStale = appUpdateInfo.clientVersionStalenessDays() ?: 0
                // Unknown staleness counts as 0 days, so thresholds of 1 to 5 block the prompt
                // while a threshold of 0 lets it through.
                if (daysStale >= staleDaysThreshold) {
                    if (appUpdateInfo.updatePriority() > 0 &&
                                appUpdateInfo.isUpdateTypeAllowed(appUpdateType)) {
                        try {
                            val updateCount = VersionHelper.getInstance().lastInAppUpdatePromptCount
                            // The count restarts at 1 for a new version and otherwise goes up by
                            // one. The time and version are saved so the next check applies the
                            // limits above.
                            val newUpdateCount = if (VersionHelper.getInstance().lastInAppUpdatePromptVersionCode != appUpdateInfo.availableVersionCode()) 1 else updateCount + 1
                            VersionHelper.getInstance().lastInAppUpdatePromptCount = newUpdateCount
                            VersionHelper.getInstance().lastInAppUpdatePromptTime = Date().time
                            VersionHelper.getInstance().lastInAppUpdatePromptVersionCode = appUpdateInfo.availableVersionCode()

                            if (isHighPriority) {
                                VersionHelper.getInstance().setIsFirstLaunchAfterImmediateUpdate(true)
                            }
                            println("[APP_UPDATE] HomeActivity.checkForAppUpdate - proceed with ${appUpdateType}")
                            appUpdateManager?.startUpdateFlowForResult(appUpdateInfo, appUpdateType, this, updateRequestCode)
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    private fun displayUpdateDownloadedSnackbar() {
        // The listener is removed first so a later DOWNLOADED state cannot show a second snackbar.
        // Restart calls completeUpdate to install the update.
        appUpdateManager?.unregisterListener(appInstallStateListener)
        val snackbar = Snackbar.make(findViewById(R.id.home_main_layout), getString(R.string.app_update_downloaded), Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction(getString(R.string.restart)) {
            appUpdateManager?.completeUpdate()
        }
        snackbar.show()
    }

    private fun displayUpdateRequiredAlert() {
        // Non-cancelable alert, shown at most once at a time. Update clears the flag and runs
        // checkForAppUpdate again, which restarts the immediate flow; Close app finishes this
        // activity.
        if (this.displayingUpdateRequiredAlert) {
            return
        }
        this.displayingUpdateRequiredAlert = true
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.update_app_to_continue_using))
            .setMessage(getString(R.string.made_important_changes)).setCancelable(false)
            .setPositiveButton(getString(R.string.update)) { _, _ ->
                this.displayingUpdateRequiredAlert = false
                checkForAppUpdate()
            }
            .setNegativeButton(getString(R.string.close_app)) { _, _ ->
                this.displayingUpdateRequiredAlert = false
                this.finish()
            }
            .create().show()
    }

    /**
     * While downloading, the bar shows percent = downloaded / total × 100; for example, 25 MB of
     * 100 MB gives 25. When the download finishes, the restart snackbar appears. Every other
     * status hides the bar.
     */
    val appInstallStateListener = InstallStateUpdatedListener { state: InstallState ->
        println("[APP_UPDATE] HomeActivity.appInstallState - state: $state")
        if (state.installStatus() == InstallStatus.DOWNLOADING) {
            val totalBytesToDownload = state.totalBytesToDownload()
            val bytesDownloaded = state.bytesDownloaded()
            val percent = (bytesDownloaded.toDouble() / totalBytesToDownload) * 100

            appUpdateProgressIndicator?.show()
            appUpdateProgressIndicator?.progress = percent.toInt()
        } else if (state.installStatus() == InstallStatus.DOWNLOADED) {
            displayUpdateDownloadedSnackbar()
            appUpdateProgressIndicator?.hide()
        } else {
            appUpdateProgressIndicator?.hide()
        }
    }
    //endregion

    //region Vertical Navigation
    private fun openCars() {
        // Each opener starts the vertical's screen with EXTRA_NEW_VERTICAL true. Unlike
        // openSearchResults, these leave HomeActivity on the back stack.
        val intent = Intent(this@HomeActivity, ResultsActivity::class.java)
        intent.putExtra("EXTRA_NEW_VERTICAL", true)
        intent.putExtra("EXTRA_VERTICAL", Vertical.Cars.ordinal)
        startActivity(intent)
    }

    private fun openClassifiedsCategories() {
        val intent = Intent(this@HomeActivity, GeneralParentCategoryListActivity::class.java)
        intent.putExtra("EXTRA_NEW_VERTICAL", true)
        intent.putExtra("EXTRA_VERTICAL", Vertical.General.ordinal)
        intent.putExtra("EXTRA_FALLBACK_TO_KEYWORD", true)
        intent.putExtra("EXTRA_SHOULD_PERFORM_KEYWORD_SEARCH", true)
        intent.putExtra("EXTRA_ACTIVITY_TITLE", resources.getString(R.string.category))
        startActivity(intent)
    }

    private fun openClassifieds() {
        val intent = Intent(this@HomeActivity, ResultsActivity::class.java)
        intent.putExtra("EXTRA_NEW_VERTICAL", true)
        intent.putExtra("EXTRA_VERTICAL", Vertical.General.ordinal)
        startActivity(intent)
    }

    /**
     * Always passes Vertical.Homes; the search type picks for sale, for rent or communities.
     */
    private fun openHomes(type: Constants.HomesSearchType) {
        val intent = Intent(this@HomeActivity, ResultsActivity::class.java)
        intent.putExtra("EXTRA_NEW_VERTICAL", true)
        intent.putExtra("EXTRA_VERTICAL", Vertical.Homes.ordinal)
        intent.putExtra("EXTRA_SEARCH_TYPE", type.ordinal)
        startActivity(intent)
    }

    private fun openJobs() {
        val intent = Intent(this@HomeActivity, ResultsActivity::class.java)
        intent.putExtra("EXTRA_NEW_VERTICAL", true)
        intent.putExtra("EXTRA_VERTICAL", Vertical.Jobs.ordinal)
        startActivity(intent)
    }

    private fun openServices() {
        val intent = Intent(this@HomeActivity, ServiceCategoryListActivity::class.java)
        intent.putExtra("EXTRA_NEW_VERTICAL", true)
        intent.putExtra("EXTRA_VERTICAL", Vertical.Services.ordinal)
        intent.putExtra("EXTRA_ACTIVITY_TITLE", getString(R.string.category))
        startActivity(intent)
    }
    //endregion

    //region Queries Manager

    private val mOnGroupChangedListener: HomeQueryGroupsManager.OnGroupChangedListener =
        object : HomeQueryGroupsManager.OnGroupChangedListener {
            // Removes the group's header and child rows only when exactly two rows match. It
            // notifies a two-row range from the first match's index, so the pair must sit next to
            // each other. Inline ads are recalculated in every case.
            override fun onGroupRemoved(vertical: Vertical, groupType: String, groupId: String) {
                val removeItems = mHomeItems.filter {
                    (it is HeaderItem && it.vertical == vertical && it.groupType == groupType && it.groupId == groupId) ||
                            (it is ChildItem && it.vertical == vertical && it.groupType == groupType && it.groupId == groupId)
                }
                if (removeItems.size == 2) {
                    val index = mHomeItems.indexOf(removeItems.first())
                    mHomeItems.removeAll(removeItems)
                    mAdapter?.notifyItemRangeRemoved(index, 2)
                }
                insertInlineAds(mHomeItems)
            }

            // Replaces the group's child row with a NoListingsItem that has the same id at the
            // same index, so the adapter sees a change instead of a removal and an insertion.
            // Nothing happens when no child row matches.
            override fun onGroupNoListingsFound(vertical: Vertical, groupType: String, groupId: String) {
                val index = mHomeItems.indexOfFirst {
                    it is ChildItem && it.vertical == vertical && it.groupType == groupType && it.groupId == groupId
                }
                if (index >= 0) {
                    val itemRemoved = mHomeItems.removeAt(index)
                    val newItem = NoListingsItem(itemRemoved.id, vertical, groupType, groupId)
                    mHomeItems.add(index, newItem)
                    mAdapter?.notifyItemChanged(index)
                }
            }
        }
    //endregion

    //region Open API

    private fun openSavedSearchesFromAddSavedSearchClick() {
        // Logs the member id with the event, then opens saved searches; this runs only after a
        // successful login.
        Analytics.triggerGaEvent(
            "Add Saved Search", "Home Screen",
            AnalyticsFormat.getMemberIdString()
        )
        val intent = Intent(this@HomeActivity, SavedSearchesActivity::class.java)
        startActivity(intent)
    }

    private fun openCustomize() {
        val intent = Intent(this@HomeActivity, CustomizeHomeActivity::class.java)
        startActivity(intent)
    }

    private fun openFavorites(vertical: Vertical) {
        val intent = Intent(this@HomeActivity, FavoriteListingsActivity::class.java)
        intent.putExtra("EXTRA_VERTICAL", vertical.ordinal)
        startActivity(intent)
    }

    private fun openMyListings(vertical: Vertical) {
        val intent = Intent(this@HomeActivity, MyListingsActivity::class.java)
        intent.putExtra("EXTRA_VERTICAL", vertical.ordinal)
        startActivity(intent)
    }

    private fun openPlaceListing(vertical: Vertical) {
        val intent = Intent(this@HomeActivity, PlaceAdActivity::class.java)
        intent.putExtra("EXTRA_VERTICAL", vertical.ordinal)
        startActivity(intent)
    }

    private fun openSearch(vertical: Vertical) {
        val intent = Intent(this@HomeActivity, SearchActivity::class.java)
        intent.putExtra("EXTRA_VERTICAL", vertical.ordinal)
        startActivity(intent)
    }

    /**
     * Detail responses for every vertical that openInitialListing can request go to the shared
     * handler.
     */
    @Subscribe
    fun onGeneralListingDetailResponse(e: GeneralResponseEvents.ListingDetail) {
        this.handleListingDetailResponse(e, e.listing)
    }

    @Subscribe
    fun onCarListingDetailResponse(e: CarResponseEvents.ListingDetail) {
        this.handleListingDetailResponse(e, e.listing)
    }

    @Subscribe
    fun onHomeListingDetailResponse(e: HomeResponseEvents.ListingDetail) {
        this.handleListingDetailResponse(e, e.listing)
    }

    @Subscribe
    fun onRentalListingDetailResponse(e: RentalHomeResponseEvents.ListingDetail) {
        this.handleListingDetailResponse(e, e.listing)
    }

    @Subscribe
    fun onCommunityListingDetailResponse(e: CommunityResponseEvents.ListingDetail) {
        this.handleListingDetailResponse(e, e.listing)
    }

    @Subscribe
    fun onFloorPlanListingDetailResponse(e: CommunityResponseEvents.FloorPlan) {
        this.handleListingDetailResponse(e, e.listing)
    }

    @Subscribe
    fun onJobListingDetailResponse(e: JobResponseEvents.ListingDetail) {
        this.handleListingDetailResponse(e, e.listing)
    }

    /**
     * Saved-search responses for the two supported verticals go to the shared handler.
     */
    @Subscribe
    fun onCarSavedSearch(e: CarResponseEvents.SavedSearch) {
        this.handleSavedSearchResponse(e)
    }

    @Subscribe
    fun onGeneralSavedSearch(e: GeneralResponseEvents.SavedSearch) {
        this.handleSavedSearchResponse(e)
    }

    @Subscribe
    fun onUpdateUserPreferences(e: UserPreferencesResponseEvents.UpdatePreferences) {
        // The result of a preference update is only checked for errors; nothing else changes on
        // success.
        ApiError.invalidResponseAndHandle(this, this, e)
    }
    //endregion

    //region Banner Ads

    private fun insertInlineAds(items: MutableList<Item>) {
        // Existing ads are cleared, then ads are added under placement B only. Groups = (rows − 1)
        // / 2, leaving out the customize row: with 1 or 2 groups one ad goes at the end. Otherwise
        // ads go at 7, 14, … while below rows + groups / 3 + 1. Example: 13 rows, 6 groups, bound
        // 16, ads at 7 and 14. A list holding only the customize row gets no ads.
        removeInlineAds(items)
        if (mLastAdPosition == "B (Top + Inline)") {
            var columnCount = (items.count() - 1) / 2
            if (columnCount in 1..2) {
                items.add(AdItem())
            } else {
                columnCount = columnCount / 3
                columnCount += 1
                val totalCount = items.count() + columnCount
                // an inline ad after every seventh position
                var i = 7
                while (i < totalCount) {
                    items.add(i, AdItem())
                    i += 7
                }
            }
            mAdapter?.notifyDataSetChanged()
        }
    }

    private fun removeInlineAds(items: MutableList<Item>) {
        // Removes every AdItem and notifies a full refresh.
        items.removeAll(items.filter { it is AdItem })
        mAdapter?.notifyDataSetChanged()
    }

    private fun updateAdPosition() {
        // The local preference wins unless it is null or "Test Group"; in those cases remote
        // config decides.
        val adPositionPreference = AppData.homeScreenAdPlacement
        if (adPositionPreference == null || adPositionPreference == "Test Group") {
            updateAdPosition(getAdPositionFromRemoteValue())
        } else {
            updateAdPosition(adPositionPreference)
        }
    }

    private fun updateAdPosition(adPosition: String) {
        // When the placement changes, the banner is detached and destroyed so requestBannerAd
        // recreates it in the new container.
        if (adPosition != mLastAdPosition) {
            (mAdView?.parent as? ViewGroup)?.removeView(mAdView)
            AdHelper.destroyPublisherAdView(mAdView)
            mAdView = null
            mLastAdPosition = adPosition
        }

        // Inline ads are always removed here and added back only for placement B. Placement A
        // shows only the bottom container, and any other value leaves container visibility
        // unchanged.
        removeInlineAds(mHomeItems)

        if (adPosition == "A (Bottom)") {
            findViewById<ConstraintLayout>(R.id.ad_container).setVisible(true)
            findViewById<ConstraintLayout>(R.id.ad_container_option_b).setVisible(false)

        } else if (adPosition == "B (Top + Inline)") {
            findViewById<ConstraintLayout>(R.id.ad_container).setVisible(false)
            findViewById<ConstraintLayout>(R.id.ad_container_option_b).setVisible(true)

            insertInlineAds(mHomeItems)
        }
    }

    private fun getAdViewGroup(): ViewGroup? {
        // Uses the same preference-or-remote rule as updateAdPosition, so the banner goes into the
        // container that placement made visible.
        val adPositionPreference = AppData.homeScreenAdPlacement
        if (adPositionPreference == null || adPositionPreference == "Test Group") {
            return getAdViewGroup(getAdPositionFromRemoteValue())
        }
        return getAdViewGroup(adPositionPreference)
    }

    private fun getAdViewGroup(adPosition: String): ViewGroup? {
        // Unknown placements fall back to container A.
        return if (adPosition == "A (Bottom)") {
            mAdViewContainerA
        } else if (adPosition == "B (Top + Inline)") {
            mAdViewContainerB
        } else {
            mAdViewContainerA
        }
    }

    private fun getAdPositionFromRemoteValue(): String {
        // The remote placement string is compared against the same two values used for the local
        // preference.
        return RemoteConfigManager.getStringAsLocalValue("homeScreenAdPlacement2")
    }
    //endregion
}
