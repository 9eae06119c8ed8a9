/*
 * Runs the app's home screen: it hosts either the Compose or the classic home fragment, wires the
 * vertical tabs, a custom banner and the bottom navigation, and places one home ad in a top or
 * bottom container chosen by a remote config value. Intents carrying EXTRA_OPEN_* extras go
 * through handleOpenIntent, which turns them into a listing, search results, saved items, a chat
 * thread or another screen. The shared openPending flag keeps the terms dialog and messages
 * onboarding from showing while such an open is still in flight. onStart registers an update
 * listener and asks the Play app update manager for update info, and onStop unregisters it. The
 * companion counter of live instances makes a newer instance finish itself once it has opened a
 * listing or conversation.
 */
package com.dranovan.classifieds.feature.customize.homescreen

import admodel.Ad
import ads.AdHelper
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import appconfig.AppConfig
import appcontext.AppContextProvider
import banner.CustomBannerLocation
import bannerrepo.CustomBannerRepository
import base.BaseSimpleActivity
import chat.ChatClient
import clicklisteners.SnackbarClickListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.login.LoginActivity
import com.dranovan.classifieds.feature.messages.messagethread.MessageThreadActivity
import com.dranovan.classifieds.feature.messages.onboarding.MessagesOnboardingActivity
import com.dranovan.classifieds.feature.mylistings.MyListingsActivity
import com.dranovan.classifieds.feature.navigation.SavedActivity
import com.dranovan.classifieds.feature.newSearch.srp.ResultsActivityCompose
import com.dranovan.classifieds.feature.pal.activities.PlaceListingActivity
import com.dranovan.classifieds.feature.search.srp.ResultsActivity
import com.dranovan.classifieds.ui.views.CustomBannerView
import com.dranovan.classifieds.ui.views.VerticalTabs
import composehome.ComposeHomeFragment
import config.ConfigHelper
import datarepo.DataRepository
import home.CustomBannerActionListener
import home.DialogClickListener
import home.DismissClickListener
import home.HomeFragment
import home.UpdateListener
import javax.inject.Inject
import kotlinx.coroutines.launch
import listingloader.ListingResult
import com.dranovan.classifieds.model.Listing
import listeners.VerticalTabsListener
import logging.RemoteLog
import messagemodel.BasicListing
import navigator.ListingNavigator
import progress.ProgressDialog
import refine.SearchRefinement
import refineutil.RefineUtils
import remoteconfig.RemoteConfig
import runnables.DelayedRunnable
import searchtype.CommunitySearchType
import srp.SrpRepository
import taskadapters.SuccessListenerAdapter
import updatecheck.AppUpdateInfoHandler
import utils.AppUtils
import com.dranovan.classifieds.model.Vertical
import viewutils.ViewUtils

/**
 * Lifecycle pairs to keep in step: the instance counter rises in onCreate and falls in onDestroy,
 * and the update listener is registered in onStart through checkForAppUpdate and removed in
 * onStop.
 */
class HomeActivity : BaseSimpleActivity(3) {

    companion object {
        /**
         * Counts HomeActivity instances created and not yet destroyed, across the whole process;
         * the lifecycle callbacks that change it run on the main thread. When it is already above
         * zero in onCreate, the new instance sets finishWhenDone.
         */
        var activeInstanceCount: Int = 0
    }

    override val layoutResId: Int = R.layout.activity_home

    /**
     * These are lateinit, so reading any of them before injection has run throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var adHelper: AdHelper

    @Inject
    lateinit var dataRepository: DataRepository

    @Inject
    lateinit var customBannerRepository: CustomBannerRepository

    @Inject
    lateinit var configHelper: ConfigHelper

    @Inject
    lateinit var srpRepository: SrpRepository

    /**
     * Shared by applySearchRefinement and openListingDetail; each replaces it with a new dialog,
     * so only the latest one is dismissed later.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Set in onCreate when another instance is still alive; opening a listing or a conversation
     * then also finishes this activity.
     */
    private var finishWhenDone = false
    private var openedFromNotification = false
    private var verticalTabs: VerticalTabs? = null

    private var customBanner: CustomBannerView? = null
    private var bottomNavigation: BottomNavigationView? = null
    private var contentLayout: ConstraintLayout? = null

    /**
     * Saved-screen tab chosen from EXTRA_OPEN_NAV_TAB_VIEW_TYPE by handleOpenIntent and passed to
     * ListingNavigator when a listing opens; it is null when the extra is absent or unknown.
     */
    var navTabFragmentTag: String? = null

    /**
     * The ad in the current container; it is passed back to adHelper on each load and destroyed in
     * onDestroy.
     */
    private var currentAd: Ad? = null
    private var topAdContainer: ViewGroup? = null
    private var bottomAdContainer: ViewGroup? = null
    /**
     * Last placement applied; it survives recreation through the saved instance state, so a
     * restored activity keeps its ad unless the placement has changed.
     */
    private var lastAdPosition: String? = null

    /**
     * True while an open requested by the intent is unfinished; onResume skips the terms dialog
     * and messages onboarding while it is set, and the branches of handleOpenIntent clear it once
     * they have started their screen or given up.
     */
    var openPending: Boolean = false

    /**
     * Created lazily by checkForAppUpdate and then reused for the rest of the activity's life.
     */
    private var appUpdateManager: AppUpdateManager? = null

    private var progressIndicator: LinearProgressIndicator? = null

    /**
     * Once set, checkForAppUpdate returns at once and onActivityResult shows no second dialog.
     */
    private var displayingUpdateRequiredAlert: Boolean = false

    /**
     * One listener instance, so the unregister calls in onStop, checkForAppUpdate and
     * showUpdateRequiredSnackbar remove the same object that was registered.
     */
    private val updateListener = UpdateListener(this)

    /**
     * Request codes compared in onActivityResult to pick the update handling.
     */
    private val REQ_FORCE_UPDATE_GO_EDIT = 282828
    private val REQ_FORCE_UPDATE_DECISION = 282829

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isHomeScreen = true
        showBottomNavigation = true
        setupContent()

        // replace runs on every onCreate, recreation included, so a fragment restored by the
        // system is swapped for a new one of the currently configured kind.
        val fragment: Fragment = if (AppConfig.isComposeHomeEnabled()) {
            ComposeHomeFragment()
        } else {
            HomeFragment()
        }
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, null).commit()

        progressIndicator = findViewById(R.id.progress_indicator)

        verticalTabs = findViewById(R.id.layout_vertical_tabs)

        topAdContainer = findViewById(R.id.ad_container_top)
        bottomAdContainer = findViewById(R.id.ad_container_bottom)

        customBanner = findViewById(R.id.customBanner)
        // The link and close callbacks each get their own CustomBannerActionListener, and each
        // holds this activity.
        customBanner?.onCustomBannerLinkClickListener = CustomBannerActionListener(this)
        customBanner?.onCustomBannerCloseClickListener = CustomBannerActionListener(this)

        bottomNavigation = findViewById(R.id.bottom_navigation)
        contentLayout = findViewById(R.id.content_layout)

        // Example: with an instance already on the back stack the count is 1 here, so this one
        // finishes after its open; the first instance sees 0 and stays.
        if (activeInstanceCount > 0) {
            finishWhenDone = true
        }

        activeInstanceCount++

        val appUtils = AppUtils.getInstance()
        // Value of versionCode will be -1 if this fails
        val versionCode: Int = try {
            val context = appUtils.context
            if (context != null) {
                context.packageManager.getPackageInfo(appUtils.context!!.packageName, 0).versionCode
            } else {
                -1
            }
        } catch (e: Exception) {
            -1
        }
        // Only a positive version is stored: a versionCode of 120 writes 120 under VersionCode,
        // while the -1 fallback leaves any earlier value untouched.
        if ((versionCode > 0)) {
            val sharedPrefEditor = appUtils.editor
            sharedPrefEditor.putInt("VersionCode", versionCode)
            sharedPrefEditor.commit()
        }

        // supportActionBar!! throws if the theme supplies no action bar.
        supportActionBar!!.run {
            this.show()
            setDisplayShowHomeEnabled(true)
            setDisplayShowCustomEnabled(true)
        }

        verticalTabs?.run {
            // A tab tap opens that vertical's section through openVerticalSection.
            listener = VerticalTabsListener { openVerticalSection(it) }
        }

        val intent: Intent? = getIntent()
        val openVertical = intent?.run {
            this.getStringExtra("EXTRA_OPEN_VIEW_TYPE")
        }
        val verticalOrdinal = intent?.run {
            this.getIntExtra("EXTRA_OPEN_ENTITY_VERTICAL", 0)
        }
        // Example: EXTRA_OPEN_VIEW_TYPE "login", or an entity vertical ordinal of 3, sets
        // openPending; no view type together with ordinal 0 leaves it false, so onResume may show
        // the terms dialog.
        openPending = (!openVertical.isNullOrEmpty() || (verticalOrdinal != null && verticalOrdinal != 0))

        // Posted to the main looper with a 300 ms delay, so it runs only after onCreate has
        // returned.
        Handler(Looper.getMainLooper()).postDelayed(
            DelayedRunnable(10, this),
            300
        )

        initAds()

        AppUtils.getInstance().prefs.getInt("PlannedMinSdkVersion", 0)

        // The refresh runs in lifecycleScope and is cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            configHelper.refresh()
        }

        // Keep the bottom ad container above the bottom navigation
        bottomAdContainer?.run {
            (layoutParams as ConstraintLayout.LayoutParams).run {
                // The cast needs ConstraintLayout.LayoutParams, so the container's parent must be
                // a ConstraintLayout, or it throws; assigning layoutParams back makes the view
                // apply the new margin.
                val bottomNavHeight = this@HomeActivity.getResources().getDimensionPixelSize(R.dimen.bottom_nav_height)
                this.bottomMargin = bottomNavHeight
                bottomAdContainer?.layoutParams = this
            }
        }

        // Hidden when the compose home shows its ads inline
        bottomAdContainer?.visibility = if (AppConfig.isComposeHomeEnabled() && AppConfig.isHomeInlineAdsEnabled()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        setupNavigation()

        contentLayout?.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        // Views are removed from whichever container getAdContainer picks at this moment from the
        // current remote config value; for placement "B (Top + Inline)" that is null and nothing
        // is removed.
        getAdContainer()?.removeAllViews()
        adHelper.destroy(currentAd)
        currentAd = null
        super.onDestroy()

        // Balances the increment made in onCreate.
        activeInstanceCount--
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Intents delivered to an existing instance go straight to handleOpenIntent;
        // super.onNewIntent does not replace getIntent(), and openPending is not recomputed here.
        handleOpenIntent(intent)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        lastAdPosition = savedInstanceState.getString("KEY_LAST_AD_POSITION")
    }

    override fun onResume() {
        super.onResume()

        // The order of the checks matters: with an open pending, maybeShowMessagesOnboarding is
        // not called, so it cannot start onboarding; when it does start onboarding it returns true
        // and the terms dialog waits for a later resume.
        if (!openPending && !maybeShowMessagesOnboarding()) {
            val appUtils = AppUtils.getInstance()
            val pref = appUtils.prefs
            // The preference defaults to true, so the dialog shows on first run; it is set to
            // false right after show(), before the user answers, so it appears once whichever
            // button is pressed.
            if (pref.getBoolean("NeedsDisplayUpdatedTerms", true)) {
                val alertDialog = AlertDialog.Builder(this)
                alertDialog.setTitle(this.resources.getString(R.string.terms_update))
                val msg = this.resources.getString(R.string.terms_update_message)
                alertDialog.setMessage(msg)
                alertDialog.setPositiveButton(android.R.string.ok, DismissClickListener(0))
                    .setNegativeButton(R.string.terms_update_view, DialogClickListener(this, 0)).show()

                val sharedPrefEditor = AppUtils.getInstance().editor
                sharedPrefEditor.putBoolean("NeedsDisplayUpdatedTerms", false)
                sharedPrefEditor.commit()
            }
        }

        val adPlacement = "Test Group"
        // The comparison always holds, so the placement comes from the remote config key
        // homeScreenAdPlacement2.
        val placement = if (adPlacement == "Test Group") {
            RemoteConfig.getString("homeScreenAdPlacement2")
        } else {
            adPlacement
        }
        // applyAdPlacement runs first, so a changed placement clears currentAd before it is passed
        // to loadHomeAd.
        applyAdPlacement(placement)

        // Placement "B (Top + Inline)" gives no container, so no home ad is loaded here.
        if (getAdContainer() != null) {
            lifecycleScope.launch {
                currentAd = adHelper.loadHomeAd(this@HomeActivity, currentAd)
            }
        }

        // The banner is fetched again on each resume, so it can appear or disappear between
        // visits.
        lifecycleScope.launch {
            loadCustomBanner()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("KEY_LAST_AD_POSITION", lastAdPosition)
    }

    override fun onStart() {
        super.onStart()
        val menu = bottomNavigation?.menu
        // menu!! throws if bottom_navigation is missing from the layout; the first item is checked
        // again on every start, so returning home highlights it.
        menu!!.getItem(0).apply {
            isChecked = true
        }
        println("[APP_UPDATE] HomeActivity.onStart")
        // Runs on every start; the listener it registers is removed again in onStop.
        checkForAppUpdate()
    }

    override fun onStop() {
        super.onStop()
        println("[APP_UPDATE] HomeActivity.onStop")
        appUpdateManager?.unregisterListener(updateListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        println("[APP_UPDATE] HomeActivity.onActivityResult - request: $requestCode, result: $resultCode, data: $data")
        when (requestCode) {
            REQ_FORCE_UPDATE_GO_EDIT -> {
                // Any result other than RESULT_OK, cancel included, shows the non-cancelable
                // dialog once; the flag stops duplicates and also makes checkForAppUpdate return
                // early.
                if (resultCode != RESULT_OK && !displayingUpdateRequiredAlert) {
                    displayingUpdateRequiredAlert = true
                    AlertDialog.Builder(this)
                        .setTitle(getString(R.string.force_update_title_update_required))
                        .setMessage(getString(R.string.do_you_really_want_to_exit))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.force_update_button_go_to_play_console), DialogClickListener(this, 1))
                        .setNegativeButton(getString(R.string.no), DialogClickListener(this, 2))
                        .create().show()
                }
            }
            // Results for this request are consumed here and are not passed to super.
            REQ_FORCE_UPDATE_DECISION -> {
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun checkForAppUpdate() {
        println("[APP_UPDATE] HomeActivity.checkForAppUpdate - displayingUpdateRequiredAlert: $displayingUpdateRequiredAlert")
        if (displayingUpdateRequiredAlert) return

        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(applicationContext)
        }
        // Unregistering before registering keeps a single registration even when onStart runs
        // again without an onStop in between.
        appUpdateManager!!.unregisterListener(updateListener)
        appUpdateManager!!.registerListener(updateListener)

        // The info request is asynchronous; only a successful result reaches AppUpdateInfoHandler,
        // through the adapter.
        val appUpdateInfoTask = appUpdateManager!!.appUpdateInfo

        appUpdateInfoTask.addOnSuccessListener(SuccessListenerAdapter(1, AppUpdateInfoHandler(10, this)))
    }

    /**
     * Returns true only when it starts MessagesOnboardingActivity. When onboarding has not been
     * displayed yet, it starts. When it has been displayed, it starts again only if marketing
     * onboarding is enabled, marketing_displayed is false and notifications are disabled. Example:
     * displayed true, marketing enabled, marketing not shown and notifications off starts it and
     * returns true; the same case with notifications on returns false. While it is already
     * showing, the result is false.
     */
    fun maybeShowMessagesOnboarding(): Boolean {
        if (MessagesOnboardingActivity.isShowing) {
            // displaying
        } else {
            run {
                val onboardingPrefs = getSharedPreferences(
                    "com.dranovan.classifieds.messagecenter.onboarding.MessagesOnboardingActivity",
                    Context.MODE_PRIVATE
                )
                if (onboardingPrefs.getBoolean("displayed", false)) {
                    if (!AppConfig.isMarketingOnboardingEnabled()) {
                        return false
                    }

                    val marketingDisplayed = onboardingPrefs.getBoolean("marketing_displayed", false)
                    if (marketingDisplayed) {
                        return false
                    }

                    val context = AppContextProvider.getContext()
                    if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                        return false
                    }
                }
            }

            // The flag is set before the activity starts, so a resume in the meantime does not
            // launch a second copy.
            MessagesOnboardingActivity.isShowing = true

            startActivity(Intent(this, MessagesOnboardingActivity::class.java))

            return true
        }

        return false
    }

    fun showUpdateRequiredSnackbar() {
        // Unregistering first stops further update events from reaching updateListener while the
        // snackbar is up.
        appUpdateManager?.unregisterListener(updateListener)
        val root = findViewById<View>(R.id.main_container)
        // LENGTH_INDEFINITE keeps the snackbar on screen until it is dismissed or its restart
        // action is used.
        Snackbar.make(
            root,
            getString(R.string.force_update_description),
            Snackbar.LENGTH_INDEFINITE
        )
            .setAction(getString(R.string.force_update_snack_restart), SnackbarClickListener(8, this))
            .show()
    }

    /* ---------------- Ads logic ---------------- */

    fun getAdContainer(): ViewGroup? {
        val adPlacement = "Test Group"
        val placement = if (adPlacement == "Test Group") {
            RemoteConfig.getString("homeScreenAdPlacement2")
        } else {
            adPlacement
        }
        // "A (Bottom)" gives the bottom container, "B (Top + Inline)" gives none, and any other
        // value, including an empty one, gives the top container.
        return when (placement) {
            "A (Bottom)" -> bottomAdContainer
            "B (Top + Inline)" -> null
            else -> topAdContainer
        }
    }

    fun applyAdPlacement(placement: String) {
        // Example: a stored "A (Bottom)" and a new "B (Top + Inline)" drop currentAd and record B;
        // passing the same value again keeps the ad.
        if (placement != lastAdPosition) {
            currentAd = null
            lastAdPosition = placement
        }
        // Only the bottom container's visibility is set here; for other values it keeps what
        // onCreate set, and this method never changes the top container.
        when (placement) {
            "A (Bottom)" -> {
                bottomAdContainer?.let {
                    ViewUtils.setVisible(it, !AppConfig.isComposeHomeEnabled() || !AppConfig.isHomeInlineAdsEnabled())
                }
            }
            "B (Top + Inline)" -> {
                bottomAdContainer?.let {
                    ViewUtils.setVisible(it, false)
                }
            }
        }
    }

    private suspend fun loadCustomBanner() {
        // A null banner hides the view, so no empty banner space remains.
        val banner = customBannerRepository.getBanner(CustomBannerLocation.Home)
        if (banner != null) {
            customBanner?.visibility = View.VISIBLE
            customBanner?.banner = banner
        } else {
            customBanner?.visibility = View.GONE
        }
    }

    /* ---------------- Intents / nav ---------------- */

    fun handleOpenIntent(intent: Intent) {
        // Only three values map to a tab; any other or missing value resets the tag to null, so a
        // tag from an earlier intent does not carry over.
        navTabFragmentTag = when (intent.getStringExtra("EXTRA_OPEN_NAV_TAB_VIEW_TYPE")) {
            "priceDrop" -> "FRAGMENT_FAVORITE"
            "listingDetailSRP" -> "FRAGMENT_SAVED_SEARCHES"
            "expiringSoon" -> "FRAGMENT_FAVORITE"
            else -> null
        }

        val viewType = intent.getStringExtra("EXTRA_OPEN_VIEW_TYPE")
        // The extra is used directly as an index into Vertical.values(), so it must be a valid
        // ordinal; the default 0 selects the first constant.
        val vertical = Vertical.values()[intent.getIntExtra("EXTRA_OPEN_ENTITY_VERTICAL", 0)]
        val entityId = intent.getStringExtra("EXTRA_OPEN_ENTITY_ID")
        val entitySlug = intent.getStringExtra("EXTRA_OPEN_ENTITY_SLUG")
        val entityParentId = intent.getStringExtra("EXTRA_OPEN_ENTITY_PARENT_ID")
        val entityParentSlug = intent.getStringExtra("EXTRA_OPEN_ENTITY_PARENT_SLUG")

        val intentOpenIsNotification: Boolean = intent.getBooleanExtra("EXTRA_OPEN_FROM_NOTIFICATION", false)

        val logMsg = "HomeActivity.handleOpen: viewType: $viewType, vertical: $vertical, entityId: $entityId"
        val twilioLogMsg = "[TWILIO] $logMsg"
        // The same line goes to both Crashlytics and the remote logger.
        FirebaseCrashlytics.getInstance().log(twilioLogMsg)
        RemoteLog.getLogger().log(Log.DEBUG, twilioLogMsg, null, emptyMap())
        when (viewType) {
            "listingDetail" ->
                openListingDetail(vertical, entityId, entitySlug, entityParentId, entityParentSlug, null, false)
            "savedSearchAlerts" -> {
                openedFromNotification = intentOpenIsNotification
                // When the activity is finishing, nothing is started and only the pending flag is
                // cleared.
                if (isFinishing) {
                    openPending = false
                } else {
                    lifecycleScope.launch {
                        // The saved search is fetched in a coroutine, and openPending stays set
                        // until the results screen has been started.
                        val refinement = dataRepository.getSavedSearch(entityId, vertical)
                        val resultsIntent = Intent(
                            this@HomeActivity,
                            if (AppConfig.isComposeResultsEnabled(vertical)) ResultsActivityCompose::class.java else ResultsActivity::class.java
                        )
                        resultsIntent.putExtra("EXTRA_VERTICAL", vertical.ordinal)
                        applySearchRefinement(refinement, resultsIntent, vertical)
                        startActivity(resultsIntent)
                        openPending = false
                    }
                }
            }
            "myListings" ->
                openMyListings(vertical)
            "searchResults" -> {
                // An Undefined vertical starts nothing and only clears the flag.
                if (vertical != Vertical.Undefined) {
                    val keyword = intent.getStringExtra("EXTRA_KEYWORD")

                    val searchIntent = Intent(this, if (AppConfig.isComposeResultsEnabled(vertical)) ResultsActivityCompose::class.java else ResultsActivity::class.java).apply {
                        putExtra("EXTRA_VERTICAL", vertical.ordinal)

                        // An explicit EXTRA_KEYWORD wins; otherwise the value of the current
                        // refinement's "search" form item is used, and with neither no keyword is
                        // put.
                        keyword?.apply {
                            putExtra("EXTRA_KEYWORD", this)
                        } ?: run {
                            val keywordFormItemValue = AppConfig.currentRefinement?.formItemValues?.find { formItem ->
                                formItem.attributeName == "search"
                            }
                            keywordFormItemValue?.let { formItem ->
                                formItem.value?.apply {
                                    putExtra("EXTRA_KEYWORD", this)
                                }
                            }
                        }

                        when (vertical) {
                            Vertical.Communities -> {
                                putExtra("EXTRA_SEARCH_TYPE", CommunitySearchType.Communities.ordinal)
                            }
                            Vertical.Homes -> {
                                putExtra("EXTRA_SEARCH_TYPE", CommunitySearchType.ForSale.ordinal)
                            }
                            Vertical.RentalHomes -> {
                                putExtra("EXTRA_SEARCH_TYPE", CommunitySearchType.ForRent.ordinal)
                            }
                            else -> {
                                // nothing
                            }
                        }
                    }
                    // On the compose path, the refinement is applied in a coroutine before the
                    // start and finish, while openPending is cleared right away below, before that
                    // coroutine completes.
                    if (AppConfig.isComposeResultsEnabled(vertical)) {
                        lifecycleScope.launch {
                            applySearchRefinement(AppConfig.currentRefinement, searchIntent, vertical)
                            startActivity(searchIntent)
                            finish()
                        }
                    } else {
                        // This branch finishes the home activity after starting results, whatever
                        // finishWhenDone holds.
                        startActivity(searchIntent)
                        finish()
                    }
                    openPending = false
                } else {
                    openPending = false
                }
            }
            "conversation" -> {
                // A missing or empty conversation id opens nothing.
                if (entityId.isNullOrEmpty().not()) {
                    ChatClient.instance?.run {
                        val logMsg = "HomeActivity.openConversation: isClientCreated: ${this.isClientCreated()}"
                        val twilioLogMsg = "[TWILIO] $logMsg"
                        FirebaseCrashlytics.getInstance().log(twilioLogMsg)
                        RemoteLog.getLogger().log(Log.DEBUG, twilioLogMsg, null, emptyMap())
                    }

                    // Signed-out users get no thread screen, but the flag is still cleared and a
                    // duplicate instance still finishes.
                    if (getAccountStatus().isSignedIn) {
                        startActivity(
                            Intent(this, MessageThreadActivity::class.java)
                                .apply {
                                    putExtra("CONVERSATION_ID", entityId)
                                    // The thread screen receives a BasicListing with empty fields
                                    // and Vertical.Undefined along with the conversation id.
                                    putExtra(
                                        "BASIC_LISTING",
                                        BasicListing("", Vertical.Undefined, "", "", false, null, false, null, false, false)
                                    )
                                    putExtra("EXTRA_OPEN_FROM_NOTIFICATION", true)
                                }
                        )
                    }
                    if (finishWhenDone) {
                        finish()
                    }
                    openPending = false
                } else {
                    openPending = false
                }
            }
            // The Saved tab's screen on its favourites or saved-searches tab (as a listing's Back
            // returns to it), the Sell tab's form of the link's vertical, the Messages tab, log in.
            "favorites", "savedSearches" -> {
                startActivity(
                    Intent(this, SavedActivity::class.java)
                        .putExtra("EXTRA_NEW_VERTICAL", true)
                        .putExtra("EXTRA_VERTICAL", vertical.ordinal)
                        .putExtra("EXTRA_FRAGMENT", if (viewType == "favorites") "FRAGMENT_FAVORITE" else "FRAGMENT_SAVED_SEARCHES")
                )
                openPending = false
            }
            "pal" -> {
                startActivity(Intent(this, PlaceListingActivity::class.java).putExtra("EXTRA_VERTICAL", vertical.ordinal))
                openPending = false
            }
            "messages" -> {
                // Setting selectedItemId fires the bottom navigation's selection listener as a tap
                // would; no activity is started here.
                bottomNavigation?.selectedItemId = R.id.navigation_messages
                openPending = false
            }
            "login" -> {
                startActivity(Intent(this, LoginActivity::class.java))
                openPending = false
            }
            else -> {
                // A null view type still opens a listing when a defined vertical and either an id
                // or a slug are present. Anything else (profile, notifications, customizedHome,
                // personalizedHome) just clears the pending flag.
                if ((viewType == null) &&
                    (vertical != Vertical.Undefined) &&
                    ((entityId.isNullOrEmpty().not()) || (entitySlug.isNullOrEmpty().not()))
                ) {
                    openListingDetail(vertical, entityId, entitySlug, entityParentId, entityParentSlug, null, false)
                } else {
                    openPending = false
                }
            }
        }
    }

    /**
     * Turns a refinement into results-screen extras. The refinement's search link is resolved to a
     * URI and parsed by srpRepository. The keyword, zip and radius are copied into intent only
     * when non-empty or non-zero, and the parsed params are also applied to the repository for
     * that vertical. Example: keyword "sofa", an empty zip and radius 25 give EXTRA_KEYWORD and
     * EXTRA_RADIUS only.
     */
    private suspend fun applySearchRefinement(refinement: SearchRefinement?, intent: Intent, vertical: Vertical) {
        progressDialog = ProgressDialog(this, resources.getString(R.string.wait_loading_results))
        progressDialog?.show()

        val searchLink = RefineUtils.getSearchLink(refinement)
        // A missing link or an unresolvable URI becomes Uri.EMPTY, which is still passed to
        // parseSearchUri; a null parse adds nothing.
        val uri: Uri = if (searchLink == null) {
            Uri.EMPTY
        } else {
            searchLink.resolveUri() ?: Uri.EMPTY
        }

        val parsedSearch = srpRepository.parseSearchUri(uri, vertical)
        if (parsedSearch != null) {
            if (parsedSearch.keyword.isNotEmpty()) {
                intent.putExtra("EXTRA_KEYWORD", parsedSearch.keyword)
            }
            if (parsedSearch.zip.isNotEmpty()) {
                intent.putExtra("EXTRA_ZIP", parsedSearch.zip)
            }
            if (parsedSearch.radius != 0) {
                intent.putExtra("EXTRA_RADIUS", parsedSearch.radius)
            }
            srpRepository.applySearch(vertical, parsedSearch.searchParams)
        }

        // Dismissed after parsing, whether or not a search was parsed.
        progressDialog!!.dismiss()
    }

    private fun openListingResult(result: ListingResult, listing: Listing) {
        // Cleared first, so the flag drops on both success and error.
        openPending = false
        // When handleErrorResult reports an error, the listing is not opened and finishWhenDone is
        // ignored.
        if (AppUtils.handleErrorResult(this, result)) {
            progressDialog?.dismiss()
        } else {
            ListingNavigator.openListing(this, null, listing, null, -1, navTabFragment = navTabFragmentTag)
            progressDialog?.dismiss()
            if (finishWhenDone) {
                finish()
            }
        }
    }

    /**
     * Open saved listings or search results for the given vertical
     */
    fun openSavedOrResults(vertical: Vertical, doResults: Boolean) {
        val resultsIntent: Intent
        if (doResults.not()) {
            // Open Favorites
            resultsIntent = Intent(this, SavedActivity::class.java).apply {
                putExtra("EXTRA_NEW_VERTICAL", true)
                putExtra("EXTRA_VERTICAL", vertical.ordinal)
                putExtra("EXTRA_FRAGMENT", "FRAGMENT_RESULT_SRP")
            }
        } else {
            // Define the intent to open Search Results.
            resultsIntent = Intent(this, if (AppConfig.isComposeResultsEnabled(vertical)) ResultsActivityCompose::class.java else ResultsActivity::class.java).apply {
                putExtra("EXTRA_NEW_VERTICAL", true)
                putExtra("EXTRA_VERTICAL", vertical.ordinal)
            }
        }

        // The refinement is applied only when compose results are on and doResults is false, that
        // is, for the SavedActivity intent; every other case starts the intent at once.
        if (AppConfig.isComposeResultsEnabled(vertical) && doResults.not()) {
            lifecycleScope.launch {
                applySearchRefinement(AppConfig.currentRefinement, resultsIntent, vertical)
                startActivity(resultsIntent)
            }
        } else {
            startActivity(resultsIntent)
        }
    }

    /**
     * Open the General Vertical section
     */
    fun openGeneralResults(doResults: Boolean) {
        // Same flow as openSavedOrResults, with the vertical fixed to General.
        val vertical = Vertical.General

        val resultsIntent: Intent
        if (doResults.not()) {
            // Open Favorites
            resultsIntent = Intent(this, SavedActivity::class.java).apply {
                putExtra("EXTRA_NEW_VERTICAL", true)
                putExtra("EXTRA_VERTICAL", Vertical.General.ordinal)
                putExtra("EXTRA_FRAGMENT", "FRAGMENT_RESULT_SRP")
            }
        } else {
            // Define the intent to open Search Results.
            resultsIntent = Intent(this, if (AppConfig.isComposeResultsEnabled(vertical)) ResultsActivityCompose::class.java else ResultsActivity::class.java).apply {
                putExtra("EXTRA_NEW_VERTICAL", true)
                putExtra("EXTRA_VERTICAL", Vertical.General.ordinal)
            }
        }

        if (AppConfig.isComposeResultsEnabled(vertical) && doResults.not()) {
            lifecycleScope.launch {
                applySearchRefinement(AppConfig.currentRefinement, resultsIntent, vertical)
                startActivity(resultsIntent)
            }
        } else {
            startActivity(resultsIntent)
        }
    }

    /**
     * Open the Homes for Sale, For Rent, or Community Vertical section
     */
    fun openSearchTypeResults(vertical: Vertical, searchType: CommunitySearchType, doResults: Boolean) {
        // EXTRA_VERTICAL is Homes for every caller, so the search type tells sale, rent and
        // communities apart; the vertical argument only picks the compose or classic results
        // activity, and no refinement is applied on this path.
        val resultsIntent: Intent
        if (doResults.not()) {
            // Open Favorites
            resultsIntent = Intent(this, SavedActivity::class.java).apply {
                putExtra("EXTRA_NEW_VERTICAL", true)
                putExtra("EXTRA_VERTICAL", Vertical.Homes.ordinal)
                putExtra("EXTRA_SEARCH_TYPE", searchType.ordinal)
                putExtra("EXTRA_FRAGMENT", "FRAGMENT_RESULT_SRP")
            }
        } else {
            // Define the intent to open Search Results.
            resultsIntent = Intent(this, if (AppConfig.isComposeResultsEnabled(vertical)) ResultsActivityCompose::class.java else ResultsActivity::class.java).apply {
                putExtra("EXTRA_NEW_VERTICAL", true)
                putExtra("EXTRA_VERTICAL", Vertical.Homes.ordinal)
                putExtra("EXTRA_SEARCH_TYPE", searchType.ordinal)
            }
        }

        startActivity(resultsIntent)
    }

    /**
     * Open the Listing Detail Page for the given params
     */
    fun openListingDetail(
        vertical: Vertical?,
        id: String?,
        slug: String?,
        parentId: String?,
        parentSlug: String?,
        source: String?,
        logClickEvent: Boolean
    ) {
        // When the activity is finishing, no load starts and the pending open is dropped.
        if (isFinishing) {
            openPending = false
            return
        }

        val loader = ListingNavigator.createLoader(vertical, id, slug, parentId, parentSlug)
        // With no loader or a null vertical nothing opens, and the pending open is dropped.
        if ((loader != null) && (vertical != null)) {
            // Show Progress
            if (isFinishing.not()) {
                try {
                    progressDialog = ProgressDialog(this, resources.getString(R.string.wait_loading))
                    progressDialog?.show()
                } catch (e: WindowManager.BadTokenException) {
                    // The window is no longer valid; continue without the progress dialog
                }
                // The bundle carries the click-logging flag and the source to the loader; the
                // source may be null.
                loader.bundle = Bundle().apply {
                    putBoolean("KEY_LOG_CLICK_EVENT", logClickEvent)
                    putString("KEY_LOG_GROUP_TYPE", source)
                }

                // The result is handled on the lifecycle scope, so an activity destroyed during
                // the load never reaches openListingResult.
                lifecycleScope.launch {
                    val result = loader.load(vertical)
                    openListingResult(result, result.listing)
                }
            } else {
                openPending = false
            }
        } else {
            openPending = false
        }
    }

    /**
     * Open the Jobs section
     */
    fun openJobResults(doResults: Boolean) {
        val resultsIntent: Intent
        if (doResults.not()) {
            // Open Favorites
            resultsIntent = Intent(this, SavedActivity::class.java).apply {
                putExtra("EXTRA_NEW_VERTICAL", true)
                putExtra("EXTRA_VERTICAL", Vertical.Jobs.ordinal)
                putExtra("EXTRA_FRAGMENT", "FRAGMENT_RESULT_SRP")
            }
        } else {
            // Define the intent to open Search Results.
            resultsIntent = Intent(this, if (AppConfig.isComposeResultsEnabled(Vertical.Jobs)) ResultsActivityCompose::class.java else ResultsActivity::class.java).apply {
                putExtra("EXTRA_NEW_VERTICAL", true)
                putExtra("EXTRA_VERTICAL", Vertical.Jobs.ordinal)
            }
        }

        // Unlike openSavedOrResults, no refinement is applied here, even with compose results
        // enabled.
        startActivity(resultsIntent)
    }

    /**
     * Open the My Listings section
     */
    fun openMyListings(vertical: Vertical) {
        val myListingsIntent = Intent(this, MyListingsActivity::class.java).apply {
            putExtra("EXTRA_VERTICAL", vertical.ordinal)
        }
        startActivity(myListingsIntent)
    }

    /**
     * Open the search results for the given vertical
     */
    fun openVerticalSection(vertical: Vertical) {
        // Verticals without a results section of their own open nothing.
        when (vertical) {
            // Every case passes doResults as true, so a tab always opens a results screen, never
            // SavedActivity.
            Vertical.General -> openGeneralResults(true)
            Vertical.Cars, Vertical.Services -> openSavedOrResults(vertical, true)
            Vertical.Homes -> openSearchTypeResults(Vertical.Homes, CommunitySearchType.ForSale, true)
            Vertical.Jobs -> openJobResults(true)
            Vertical.Communities -> openSearchTypeResults(Vertical.Communities, CommunitySearchType.Communities, true)
            Vertical.RentalHomes -> openSearchTypeResults(Vertical.RentalHomes, CommunitySearchType.ForRent, true)
            else -> {}
        }
    }
}
