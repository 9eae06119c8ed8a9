/*
 * Base screen for the app's activities. onCreate swaps in a shared shell layout, inflates the
 * subclass layout into its content container, and wires the toolbar and an optional search view.
 * It also reads analytics and listing extras from the intent. Between onStart and onStop the
 * activity is registered with the API and event buses, and onResume runs foreground refresh work
 * and logs a screen view. Analytics names come first from fields set by the intent or a subclass,
 * and otherwise from the BaseFragment in R.id.content_frame. postApiRequest records each request
 * id, so shouldHandleResponseWithRequestId accepts only responses to this activity's own requests.
 */
package com.dranovan.classifieds.activity

import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dranovan.classifieds.R
import com.dranovan.classifieds.analytics.Analytics
import com.dranovan.classifieds.analytics.CommerceAnalytics
import com.dranovan.classifieds.analytics.ScreenViewBuilder
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.ApiRequester
import com.dranovan.classifieds.api.event.GeocodeResponseEvents
import com.dranovan.classifieds.api.event.RequestEvent
import com.dranovan.classifieds.app.AdamaticCoordinator
import com.dranovan.classifieds.app.DisplayMessageQueue
import com.dranovan.classifieds.application.KslClassifiedsApplication
import com.dranovan.classifieds.app.PageViewIdManager
import com.dranovan.classifieds.event.EventBus
import com.dranovan.classifieds.fragment.BaseFragment
import com.dranovan.classifieds.helper.ActivityHelper
import com.dranovan.classifieds.helper.DeviceHelper
import com.dranovan.classifieds.helper.DialogHelper
import com.dranovan.classifieds.helper.RemoteConfigManager
import com.dranovan.classifieds.helper.SearchHost
import com.dranovan.classifieds.helper.SiftScienceHelper
import com.dranovan.classifieds.helper.TutorialManager
import com.dranovan.classifieds.helper.safeUnregister
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.RefineOptions
import com.dranovan.classifieds.model.Tutorial
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.ListingTypeMeta
import com.dranovan.classifieds.model.api.SavedSearchSync
import com.dranovan.classifieds.feature.login.LoginActivity

/**
 * Subclasses must supply getLayoutId. They may override the container ids, analytics names, search
 * hooks and tutorial hook, and inherit the lifecycle wiring below.
 */
abstract class BaseActivity : AppCompatActivity(), ApiRequester, KslClassifiedsApplication.ClearToHomeScreenListener, SearchHost {

    /**
     * Read by analyticsData and loadSearchFromRefineOptions, so a subclass should set it before
     * those run.
     */
    protected var vertical: Vertical = Vertical.Undefined

    protected open var analyticsCategoryName: String? = null
    protected open var analyticsSubCategoryName: String? = null
    protected var listingId: String? = null
    /**
     * Comes in from EXTRA_ANALYTICS_DATA or is created lazily in analyticsData, then reused and
     * updated for every later screen view.
     */
    private var analyticsBuilder: ScreenViewBuilder? = null

    /**
     * When false, onResume skips the screen-view log.
     */
    protected var analyticsLogEnable = true

    /**
     * Gates every SiftScienceHelper call in onStart, onResume, onPause and onDestroy, so it must
     * be set before onStart to count for that start.
     */
    protected var enableSiftScienceCalls: Boolean = false
    /**
     * Guard that lets triggerTutorialsDisplay schedule tutorials at most once per activity
     * instance.
     */
    private var displayedTutorials = false

    protected var searchView: SearchView? = null

    /**
     * One id is added per postApiRequest; the 3 is only the initial capacity, not a limit.
     */
    private val apiRequestIds = ArrayList<Int>(3)

    /**
     * The view group inside activity_base that onCreate inflates the subclass layout into.
     */
    protected open val contentContainerId: Int
        @IdRes
        get() = R.id.without_drawer_content_container

    protected open val appBarLayoutId: Int
        @IdRes
        get() = R.id.without_drawer_app_bar

    protected open val toolbarId: Int
        get() = R.id.without_drawer_toolbar

    protected open val analyticsTemplateName: String?
        get() = null

    /**
     * An explicit analyticsTemplateName wins. Otherwise the fragment in content_frame supplies the
     * name if it is a BaseFragment, and any other fragment or none gives null.
     */
    protected open val analyticsTemplateNested: String?
        get() {
            if (analyticsTemplateName != null) {
                return analyticsTemplateName
            }

            val fragment = supportFragmentManager.findFragmentById(R.id.content_frame)
            if (fragment is BaseFragment) {
                return fragment.getTemplateName()
            }

            return null
        }

    /**
     * Same lookup as the template name. Because onCreate fills analyticsCategoryName from
     * EXTRA_CATEGORY_NAME, an intent extra takes precedence over the fragment's category.
     */
    protected open val analyticsCategoryNested: String?
        get() {
            if (analyticsCategoryName != null) {
                return analyticsCategoryName
            }

            val fragment = supportFragmentManager.findFragmentById(R.id.content_frame)
            if (fragment is BaseFragment) {
                return fragment.getCategoryName()
            }
            return null
        }

    /**
     * Same fallback order as the category; unlike the two above, subclasses cannot override it.
     */
    protected val analyticsSubCategoryNested: String?
        get() {
            if (analyticsSubCategoryName != null) {
                return analyticsSubCategoryName
            }

            val fragment = supportFragmentManager.findFragmentById(R.id.content_frame)
            if (fragment is BaseFragment) {
                return fragment.getSubCategoryName()
            }
            return null
        }

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    protected val kslApplication: KslClassifiedsApplication
        get() = application as KslClassifiedsApplication

    /**
     * Null by default; onResume passes the result to logScreenViewEvent as the screen name.
     */
    protected open fun screenName(): String? {
        return null
    }

    open val isDrawerVisible: Boolean
        get() = false

    /**
     * The shell must be set before the container and toolbar lookups, and the subclass layout must
     * be inflated before the toolbar_search lookup, because those ids may live in either layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Remove the default view that the activity's theme loads before passing over to this implementation
        setContentView(R.layout.activity_base)

        // Nest the real layout inside the without-drawer layout
        layoutInflater.inflate(getLayoutId(), findViewById<ViewGroup>(contentContainerId))

        // This base always uses the without-drawer half of the shell, so the drawer stays hidden.
        findViewById<View>(R.id.drawer_layout).visibility = View.GONE

        setSupportActionBar(findViewById<Toolbar>(toolbarId))

        ActivityHelper.onActivityCreate(this)
        AdamaticCoordinator.getInstance().updateIfNeeded()

        val intent = intent
        // A missing extra reads as false, so the vertical-specific setup runs only when a caller
        // asks for it.
        val newVertical = intent.getBooleanExtra(EXTRA_NEW_VERTICAL, false)
        if (newVertical) {
            ActivityHelper.onVerticalActivityCreate(this)
        }

        // Runs on every creation, so any queued message is shown by whichever activity is created
        // next.
        showMessagesIfNeeded()

        FirebaseCrashlytics.getInstance().log(javaClass.simpleName + ".onCreate")

        // Tablets follow the sensor; phones keep the orientation declared for the activity.
        if (DeviceHelper.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }

        val actionBar = supportActionBar
        actionBar?.elevation = 0F

        // Each hasExtra check leaves the current value untouched when the extra is absent, so
        // values a subclass assigned earlier survive.
        if (getIntent().hasExtra(EXTRA_CATEGORY_NAME)) {
            analyticsCategoryName = getIntent().getStringExtra(EXTRA_CATEGORY_NAME)
        }
        if (getIntent().hasExtra(EXTRA_SUB_CATEGORY_NAME)) {
            analyticsSubCategoryName = getIntent().getStringExtra(EXTRA_SUB_CATEGORY_NAME)
        }
        if (getIntent().hasExtra(EXTRA_LISTING_ID)) {
            listingId = getIntent().getStringExtra(EXTRA_LISTING_ID)
        }
        if (getIntent().hasExtra(EXTRA_ANALYTICS_DATA)) {
            // The extra must hold a ScreenViewBuilder or nothing; it becomes the builder that
            // analyticsData keeps updating.
            analyticsBuilder = getIntent().getSerializableExtra(EXTRA_ANALYTICS_DATA) as ScreenViewBuilder?
        }

        searchView = findViewById(R.id.toolbar_search)
        if (searchView != null) {
            // Submit returns true to mark the query handled; text changes return false so
            // SearchView keeps its default handling.
            searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(text: String): Boolean {
                    onSearchSubmit(text)
                    return true
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    onSearchTextChange(newText)
                    return false
                }
            })
        }

        // search_src_text is the inner EditText of the appcompat SearchView. Its IME search action
        // also forwards the current query to onSearchSubmit; any other action returns false and is
        // left to the default handling.
        val editText = searchView?.findViewById<EditText>(androidx.appcompat.R.id.search_src_text)
        editText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearchSubmit(searchView?.query.toString())
                true
            } else {
                false
            }
        }
    }

    /**
     * Paired with onStop: bus registration lasts only while the activity is started, and the
     * application can route clearToHomeScreen to it.
     */
    override fun onStart() {
        super.onStart()
        ApiBus.register(this)
        EventBus.getBus().register(this)
        if (enableSiftScienceCalls) {
            SiftScienceHelper.onStart(this)
        }

        kslApplication.clearToHomeScreenListener = this
    }

    override fun onResume() {
        super.onResume()

        // A new hit number and page view id are made on every resume, before logScreenViewEvent
        // below reads pageViewId.
        CommerceAnalytics.incrementHitNumber()
        PageViewIdManager.getInstance().generate()

        if (enableSiftScienceCalls) {
            SiftScienceHelper.onResume(this)
        }

        FirebaseCrashlytics.getInstance().log(javaClass.simpleName + ".onResume")

        val application = application as KslClassifiedsApplication
        application.onAppResumed()
        // The refresh work runs only after a return from background. clearWasInBackground inside
        // the block stops the next resume from repeating it.
        if (application.wasInBackground()) {
            RemoteConfigManager.activateAndFetch()
            application.verifyUserAndAccount()
            application.updateAppApiData()
            AppData.appCameToForeground()
            application.clearWasInBackground()
            CommerceAnalytics.resetSession()
            SavedSearchSync.syncSavedSearches()
        }

        // An invalid account sends the user to HomeActivity through clearToHomeScreen.
        if (application.hasInvalidAccountAndClear()) {
            clearToHomeScreen()
        }

        if (analyticsLogEnable) {
            logScreenViewEvent(screenName())
        }
    }

    override fun onPause() {
        super.onPause()

        FirebaseCrashlytics.getInstance().log(javaClass.simpleName + ".onPause")

        if (enableSiftScienceCalls) {
            SiftScienceHelper.onPause()
        }

        (application as KslClassifiedsApplication).onAppPaused()
    }

    override fun onStop() {
        super.onStop()

        // On a normal switch, the next activity's onStart runs before this onStop. The identity
        // check keeps that activity's listener from being cleared.
        if (kslApplication.clearToHomeScreenListener === this) {
            kslApplication.clearToHomeScreenListener = null
        }

        ApiBus.unregister(this)
        EventBus.getBus().safeUnregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        if (enableSiftScienceCalls) {
            SiftScienceHelper.onDestroy()
        }

        ActivityHelper.onActivityDestroy(this)
    }

    protected fun initActionBarBack() {
        initActionBarBack(null)
    }

    protected fun initActionBarBack(@StringRes stringResource: Int) {
        initActionBarBack(getString(stringResource))
    }

    /**
     * Shows ic_back_icon as the up indicator with the given title. The overloads above pass null
     * or a resolved string resource.
     */
    protected open fun initActionBarBack(title: String?) {
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeAsUpIndicator(R.drawable.ic_back_icon)
        actionBar?.setTitle(title)
    }

    protected fun initActionBarClose() {
        initActionBarClose(null)
    }

    protected fun initActionBarClose(@StringRes stringResource: Int) {
        initActionBarClose(getString(stringResource))
    }

    /**
     * Same as initActionBarBack, but with the close icon.
     */
    protected open fun initActionBarClose(title: String?) {
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeAsUpIndicator(R.drawable.ic_x_close_icon)
        actionBar?.setTitle(title)
    }

    fun setSearchViewVisibility(visibility: Int) {
        if (searchView != null) {
            searchView!!.visibility = visibility
        }
    }

    /**
     * Does nothing when the layout has no view with appBarLayoutId. An empty state set matches
     * every state, so the single animator holds this elevation in all states and replaces the
     * layout's previous state animator.
     */
    fun setAppBarElevation(elevation: Float) {
        val appBarLayout: AppBarLayout? = findViewById(appBarLayoutId)
        if (appBarLayout != null) {
            val animator = StateListAnimator()
            animator.addState(IntArray(0), ObjectAnimator.ofFloat(appBarLayout, "elevation", elevation))
            appBarLayout.stateListAnimator = animator
        }
    }

    protected fun hideActionBar() {
        val actionBar = supportActionBar
        actionBar?.hide()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow is consumed here and goes to onActionBarBackPressed, which
            // finishes the activity by default. Other items fall through to the superclass.
            android.R.id.home -> {
                onActionBarBackPressed()
                return true
            }

        }
        return super.onOptionsItemSelected(item)
    }

    protected open fun onActionBarBackPressed() {
        finish()
    }

    protected fun setActionBarTitle(@StringRes stringResource: Int) {
        val actionBar = supportActionBar
        actionBar?.setTitle(stringResource)
    }

    protected fun setActionBarTitle(title: String?) {
        val actionBar = supportActionBar
        actionBar?.title = title
    }

    /**
     * After the first call, later calls do nothing. onDisplayTutorials runs one second later on
     * the main thread.
     */
    protected fun triggerTutorialsDisplay() {
        if (!displayedTutorials) {
            displayedTutorials = true

            Handler(Looper.getMainLooper()).postDelayed({ onDisplayTutorials() }, 1000)
        }
    }

    protected open fun onDisplayTutorials() {
    }

    /**
     * Shows the list only when no tutorial is already showing, the drawer is hidden, the activity
     * is not finishing and the list is not null.
     */
    protected fun displayTutorials(tutorials: List<Tutorial>?) {
        if (!TutorialManager.isDisplaying && !isDrawerVisible && !isFinishing && tutorials != null) {

            TutorialManager.display(tutorials, this, this)
        }
    }

    /**
     * The id is stored before posting, so a response to this request already passes
     * shouldHandleResponseWithRequestId when it arrives.
     */
    override fun postApiRequest(e: RequestEvent) {
        val newRequestId = RequestEvent.getNewRequestId()
        apiRequestIds.add(newRequestId)
        ApiBus.postRequest(newRequestId, e)
    }

    override fun shouldHandleResponseWithRequestId(requestId: Int): Boolean {
        return apiRequestIds.contains(requestId)
    }

    /**
     * The analyticsData getter refreshes ids and names on the shared builder. Only the screen name
     * is set here before building.
     */
    protected fun logScreenViewEvent(screenName: String?) {
        val analyticsData = analyticsData
        analyticsData.screenName(screenName)
        Analytics.logScreenView(this, analyticsData.build())
    }

    private fun showMessagesIfNeeded() {
        // Drains the queue: each pass shows one alert and removes the top message, until
        // hasMessages is false.
        while (DisplayMessageQueue.getInstance().hasMessages()) {
            DialogHelper.showAlert(this, DisplayMessageQueue.getInstance().andRemoveTopMessage)
        }
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if HomeActivity is already in the task, the activities above
     * it are finished instead of a new copy being stacked on top.
     */
    override fun clearToHomeScreen() {
        val homeScreen = Intent(this, HomeActivity::class.java)
        homeScreen.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(homeScreen)
    }

    /**
     * Every call writes the current page, session and device ids and the nested template, category
     * and subcategory names into the same builder. Callers therefore always see current values.
     */
    protected open val analyticsData: ScreenViewBuilder
        get() {
            if (analyticsBuilder == null) {
                analyticsBuilder = ScreenViewBuilder()
            }

            val pageViewIdManager = PageViewIdManager.getInstance()
            analyticsBuilder!!.vertical(vertical)
                    .pageId(pageViewIdManager.pageViewId)
                    .sessionId(pageViewIdManager.sessionId)
                    .deviceId(pageViewIdManager.deviceId)
                    .vertical(vertical)
                    .templateName(analyticsTemplateNested)
                    .categoryName(analyticsCategoryNested)
                    .subCategoryName(analyticsSubCategoryNested)
                    .listingId(listingId)

            return analyticsBuilder!!
        }

    private fun startLoginActivityForResult(requestCode: Int) {
        startActivityForResult(Intent(this, LoginActivity::class.java), requestCode)
    }

    /**
     * Choosing login starts LoginActivity with requestCode, so the result arrives in this
     * activity's onActivityResult; cancel only dismisses the dialog.
     */
    protected fun showLoginPrompt(requestCode: Int) {
        AlertDialog.Builder(this)
                .setMessage(R.string.please_log_in)
                .setPositiveButton(R.string.login) { _, _ -> startLoginActivityForResult(requestCode) }
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }.show()
    }

    protected open fun onSearchSubmit(text: String?) {}

    protected open fun onSearchTextChange(newText: String?) {}

    override fun clearSearch() {
        searchView?.setQuery("", false)
    }

    protected open fun onLatLngToCityStateZipResult(result: GeocodeResponseEvents.LatLngToCityStateZip?) {
    }

    /**
     * Without a search view there is nothing to fill. The keyword is copied only if the vertical
     * supports keyword search and refineOptions has a value under that vertical's keyword key.
     */
    override fun loadSearchFromRefineOptions(refineOptions: RefineOptions) {
        if (searchView == null) {
            return
        }

        if (ListingTypeMeta.isKeywordSearchSupported(vertical) &&
            refineOptions.getValueWithKey(ListingTypeMeta.getKeywordSearchKey(vertical)) != null) {

            // Submit is false, so setting the text does not trigger onSearchSubmit.
            searchView!!.setQuery(refineOptions.getValueWithKey(ListingTypeMeta.getKeywordSearchKey(vertical)).singleValue, false)
        }
    }

    /**
     * Intent extra keys read in onCreate. Callers put them on the Intent that starts any
     * BaseActivity subclass.
     */
    companion object {

        const val EXTRA_CATEGORY_NAME = "EXTRA_CATEGORY_NAME"
        const val EXTRA_SUB_CATEGORY_NAME = "EXTRA_SUB_CATEGORY_NAME"
        const val EXTRA_LISTING_ID = "EXTRA_LISTING_ID"
        const val EXTRA_ANALYTICS_DATA = "EXTRA_ANALYTICS_DATA"
        const val EXTRA_NEW_VERTICAL = "EXTRA_NEW_VERTICAL"
    }

    // used by activity/HomeCategoryListActivity.java: the older name of initActionBarBack(title)
    protected fun setActionBarBackText(text: String?) {
        initActionBarBack(text)
    }

    // used by activity/PinterestLoginActivity.java: screens that ask the fraud-scoring SDK to track
    // them set this; the program has no such SDK, so nothing reads it.
    @JvmField
    protected var mEnableSiftScienceCalls: Boolean = false

    // used by activity/MoreAdsBySellerActivity.java: the older name of the up arrow that closes the screen
    protected fun initActionBarBackClose() {
        // Shows the back arrow with no title.
        initActionBarBack()
    }

    // used by activity/LocationMapSelectActivity.java: the title with a close (X) button
    protected fun initActionBarCenterTitle(title: String?) {
        // Shows ic_x_close_icon with the given title; the tap on it goes through
        // onOptionsItemSelected like any up arrow.
        initActionBarClose(title)
    }

    /** The close button of [initActionBarCenterTitle]: leaves the screen. */
    protected open fun onActionBarCloseClicked(): Boolean {
        // Returning true reports the click as handled.
        finish()
        return true
    }
}
