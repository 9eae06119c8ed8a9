package base

import analytics.AnalyticsHelper
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Vertical
import androidx.lifecycle.ViewModelProvider
import di.ComponentViewModelFactory
import user.UserData
import user.UserProfile
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import kotlinx.coroutines.launch

/**
 * Base of the current layer's screens. Before onCreate it injects the screen's dependencies
 * ([injectDependencies]); in onCreate it sets the screen's layout ([layoutId] or [layoutResId]) and
 * makes the layout's R.id.toolbar the action bar. Screens with a bottom navigation bar call
 * [setupBottomNavigation]; its tabs open home, account, place-a-listing and saved.
 */
abstract class BaseActivity(options: Int = 0) : AppCompatActivity(), NavigationBarView.OnItemSelectedListener {

    /** The screen's layout; a screen gives this or [layoutResId]. */
    open val layoutId: Int
        get() = 0

    open val layoutResId: Int
        get() = 0

    /** The layout, for screens that give it as a function. */
    open fun layoutResId(): Int = 0

    /** False for screens that set their content themselves (BaseSimpleActivity.setupContent). */
    protected open val setsContentInOnCreate: Boolean
        get() = true

    /** Shows the action bar's up arrow (set after onCreate has installed the toolbar). */
    var showBackButton: Boolean = false
        set(value) {
            field = value
            supportActionBar?.setDisplayHomeAsUpEnabled(value)
        }

    /** The name the screen is reported under in analytics; null for screens that report none. */
    open suspend fun getScreenName(): String? = pageName() ?: screenName() ?: getAnalyticsScreenName()

    /** The screen's name for analytics, for screens that give it under this name. */
    open suspend fun pageName(): String? = null

    private var navigationBarView: BottomNavigationView? = null

    // What every screen takes from the component (assigned in injectDependencies).
    // Taken from the component when first read, unless the screen's injectDependencies set them.
    private val injectedObjects = HashMap<Class<*>, Any>()

    private fun <T : Any> injected(type: Class<T>): T =
        type.cast(injectedObjects.getOrPut(type) { MembersInjection.provide(appComponent(), type) })!!

    var appConfigStore: Ge.AppConfigStore
        get() = injected(Ge.AppConfigStore::class.java)
        set(value) { injectedObjects[Ge.AppConfigStore::class.java] = value }
    var analyticsTracker: analytics.AnalyticsTracker
        get() = injected(analytics.AnalyticsTracker::class.java)
        set(value) { injectedObjects[analytics.AnalyticsTracker::class.java] = value }
    var featureFlags: hf.FeatureFlags
        get() = injected(hf.FeatureFlags::class.java)
        set(value) { injectedObjects[hf.FeatureFlags::class.java] = value }
    var appData: appdata.AppData
        get() = injected(appdata.AppData::class.java)
        set(value) { injectedObjects[appdata.AppData::class.java] = value }
    var sessionStore: session.UserSession
        get() = injected(session.UserSession::class.java)
        set(value) { injectedObjects[session.UserSession::class.java] = value }

    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = handleBackPress()
    }

    init {
        addOnContextAvailableListener { injectDependencies() }
    }

    /**
     * Fills the screen's `@Inject` fields from the application's component. Screens that take
     * their objects from the component themselves override this.
     */
    open fun injectDependencies() {
        MembersInjection.inject(this, { appComponent() }, BaseActivity::class.java)
    }

    /** The screens of this layer have no navigation drawer; the older fragments ask before showing tutorials. */
    open val isDrawerVisible: Boolean
        get() = false

    /** The application's component, which hands out every shared object. */
    fun appComponent(): Any = MembersInjection.appComponent(application)

    /** The activity's component: the app's graph and the factory of the screen's view models. */
    fun generatedComponent(): Any = di.ActivityComponent(appComponent() as startup.AppComponentImpl)

    /** The customise screens' name for [generatedComponent]. */
    fun activityComponentHolder(): Any = generatedComponent()

    /** The view models a screen gets with `by viewModels()` come from the application's component. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ComponentViewModelFactory(appComponent())

    /** The listing the screen was opened for (EXTRA_LISTING_ID), if any. */
    open val listingId: String?
        get() = intent?.getStringExtra("EXTRA_LISTING_ID")

    /** The signed-in member (empty profile: nobody signed in). */
    fun loginStatus(): UserProfile =
        MembersInjection.provide(appComponent(), UserData::class.java).profile.value ?: UserProfile()

    /** The vertical the screen shows; set through [applyVertical]. */
    var vertical: Vertical = Vertical.Undefined
        @JvmName("storeVertical") set

    open fun applyVertical(vertical: Vertical) {
        this.vertical = vertical
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch { getScreenName()?.let { AnalyticsHelper.screenName = it } }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this, backCallback)
        if (setsContentInOnCreate) {
            setupContent()
        }
    }

    /** Sets the layout and installs its toolbar, if it has one, as the action bar. */
    open fun setupContent() {
        val layout = if (layoutId != 0) layoutId else if (layoutResId != 0) layoutResId else if (layoutResId() != 0) layoutResId() else getLayoutRes()
        if (layout != 0) {
            setContentView(layout)
        }
        findViewById<Toolbar>(R.id.toolbar)?.let { setSupportActionBar(it) }
    }

    /** Back (system or toolbar): by default the screen closes as usual; screens override to ask or save first. */
    open fun handleBackPress() {
        backCallback.isEnabled = false
        onBackPressedDispatcher.onBackPressed()
        backCallback.isEnabled = true
    }

    /** The views a screen sets up once its layout is in: the action bar's up arrow. */
    open fun setupViews() {
        setupToolbar()
    }

    /** False (set before [setupToolbar]) hides the action bar. */
    var showsToolbar: Boolean = true

    /** False (set before [setupToolbar]) leaves the up arrow out. */
    var showHomeAsUp: Boolean = true

    /** Shows the action bar's up arrow, which goes back like the back key. */
    fun setupToolbar() {
        if (!showsToolbar) {
            hideActionBar()
            return
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(showHomeAsUp)
        lifecycleScope.launch { loadTitle()?.let { setToolbarTitle(it) } }
    }

    /** The up arrow, with [titleRes] as the title (none for null). */
    fun setupToolbar(@StringRes titleRes: Int?) {
        setupToolbar()
        if (titleRes != null) setToolbarTitle(titleRes)
    }

    fun hideActionBar() {
        supportActionBar?.hide()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onToolbarNavigationClick()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun setToolbarTitle(@StringRes titleRes: Int) {
        setToolbarTitle(getString(titleRes))
    }

    fun setToolbarTitle(title: String?) {
        supportActionBar?.title = title
        if (supportActionBar == null) {
            setTitle(title)
        }
    }

    fun setToolbarTitleRes(@StringRes titleRes: Int) {
        setToolbarTitle(titleRes)
    }

    /** Hooks the layout's bottom bar (R.id.bottom_navigation or R.id.bottom_nav_container), if any, to [onNavigationItemSelected]. */
    open fun setupBottomNavigation() {
        navigationBarView = findViewById(R.id.bottom_navigation) ?: findViewById(R.id.bottom_nav_container) ?: findViewById(R.id.bottom_nav)
        navigationBarView?.setOnItemSelectedListener(this)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean = onNavItemSelected(item)

    /** Opens the tab's screen (BottomNavigationRouter); screens override to handle their own tab. */
    open fun onNavItemSelected(item: MenuItem): Boolean = BottomNavigationRouter.open(this, item)

    /** Set by screens that show their layout's toolbar as the action bar (the field editors). */
    @JvmField
    var showToolbar = false

    /** Screens that set [showToolbar] show the action bar's up arrow. */
    open fun initViews() {
        if (showToolbar) setupToolbar()
    }

    /** The toolbar title of a field editor: the name of the field being edited. */
    fun setFieldTitle(fieldName: String?) {
        setToolbarTitle(fieldName)
    }

    // What the pickers and place-a-listing screens take from the component and share.

    /** The app has one theme for every vertical: the screen only records the vertical it shows. */
    fun setThemeForVertical(vertical: com.dranovan.classifieds.model.Vertical) = applyVertical(vertical)

    var showUpButton: Boolean
        get() = showBackButton
        set(value) { showBackButton = value }

    /** Errors show in the form (inline) rather than in a dialog. */
    var inlineErrorEnabled = false

    /** A busy indicator with [message] in the action bar's subtitle; null clears it. */
    fun showProgress(message: String?) {
        supportActionBar?.subtitle = message
    }

    fun setTitleText(title: String?) = setToolbarTitle(title)

    /** Lays the screen out inside the system bars, whatever the window was given before. */
    fun applyImmersive() {
        androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, true)
    }

    // used by feature/feedback/SupportActivity.kt, feature/feedback/FeedbackActivity.kt
    /** The action bar with [titleRes] and a close (X) button in place of the up arrow; the X calls [onCancel]. */
    fun setupCancelToolbar(@StringRes titleRes: Int) {
        setupToolbar(titleRes)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(androidx.appcompat.R.drawable.abc_ic_clear_material)
        findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener { onCancel() }
    }

    /** The close button of [setupCancelToolbar]: leaves the screen. */
    open fun onCancel() {
        finish()
    }

    // used by feature/account/CreateAccountActivity.kt
    /** False (set in onCreate) leaves the screen's options menu out. */
    var showOptionsMenu: Boolean = true

    override fun onPrepareOptionsMenu(menu: android.view.Menu): Boolean =
        showOptionsMenu && super.onPrepareOptionsMenu(menu)

    // used by feature/navigation/MyAccountActivity.kt
    /** A tab's own screen: the layout's toolbar is the action bar, with no up arrow. */
    fun setupLayout() {
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    // used by feature/apply/ApplyForJobActivity.kt
    /** The category name the screen was opened with (EXTRA_CATEGORY_NAME), if any. */
    val categoryName: String?
        get() = intent?.getStringExtra("EXTRA_CATEGORY_NAME")

    // used by feature/rentals/activities/RentalRulesActivity.kt
    /** The toolbar's up arrow: goes back like the back key unless the screen overrides it. */
    open fun onToolbarNavigationClick() {
        onBackPressedDispatcher.onBackPressed()
    }

    // used by feature/pal/activities/PlaceListingActivity.kt, PlaceListingPricingActivity.kt, PlaceListingCompletedActivity.kt, PlacePremiumFeaturesActivity.kt
    /** The layout [initActivityLayout] sets (screens that set their layout themselves, after reading their intent). */
    open fun initLayoutId(): Int = 0

    /** False (set before [initActivityLayout]) hides the layout's bottom bar (R.id.bottom_navigation_ksl). */
    var hasBottomNav = true

    /** The screens behind the bottom bar's tabs. */
    var navigationRouter: BottomNavigationRouter? = null
    var navigationHelper: BottomNavigationRouter? = null

    /** Sets [initLayoutId]'s layout with its toolbar as the action bar, and shows or hides its bottom bar. */
    fun initActivityLayout() {
        setContentView(initLayoutId())
        findViewById<Toolbar>(R.id.toolbar)?.let { setSupportActionBar(it) }
        findViewById<android.view.View>(R.id.bottom_navigation_ksl)?.visibility =
            if (hasBottomNav) android.view.View.VISIBLE else android.view.View.GONE
    }

    /** Hooks the layout's bottom bar (R.id.bottom_navigation_ksl) to [onNavigationItemSelected]. */
    fun refreshNavigation() {
        findViewById<BottomNavigationView>(R.id.bottom_navigation_ksl)?.setOnItemSelectedListener(this)
    }

    // used by feature/categories/CategoryListActivity.kt
    /** The screen's label (its title when it names one). */
    var label: String? = null

    open fun updateLabel(label: String?) {
        this.label = label
    }

    /** The category the screen shows, for analytics; null where none. */
    open val selectedCategoryName: String?
        get() = null

    /** "category" or "subcategory": the level a category screen searches at, for analytics. */
    open val searchScope: String?
        get() = null

    /** The screen's name for analytics (screens that give it under this name). */
    open suspend fun screenName(): String? = null

    // used by feature/details/activities/{ListingDetail,ListingSpecs,Reviews}Activity.kt
    /** The bus the older API layer posts its events on. */
    lateinit var httpEventBus: com.squareup.otto.Bus

    @JvmName("setVerticalOf")
    fun setVertical(vertical: Vertical) = applyVertical(vertical)

    /** The id of the listing on screen (kept across a restore by the screens that page through listings). */
    var currentListingId: String? = null

    fun requireAppData(): appdata.AppData = appData

    /** Shows the action bar's up arrow. */
    var displayHomeAsUp: Boolean
        get() = showBackButton
        set(value) { showBackButton = value }

    open fun updateVertical(vertical: Vertical) = applyVertical(vertical)

    /** The subcategory name the screen was opened with (EXTRA_SUB_CATEGORY_NAME), if any. */
    val subCategoryName: String?
        get() = intent?.getStringExtra("EXTRA_SUB_CATEGORY_NAME")

    /** What the screen hands on to the screen it opens for its page view: vertical and listing. */
    fun getAnalyticsData(): com.dranovan.classifieds.analytics.ScreenViewBuilder =
        com.dranovan.classifieds.analytics.ScreenViewBuilder().vertical(vertical).listingId(currentListingId ?: listingId)

    // used by feature/gallery/PhotoGalleryActivity.kt
    /** True (set before [setupSurface]) shows the screen without action bar and system bars. */
    var isFullScreen = false

    fun setupSurface() {
        if (!isFullScreen) return
        hideActionBar()
        androidx.core.view.WindowCompat.getInsetsController(window, window.decorView)
            .hide(androidx.core.view.WindowInsetsCompat.Type.systemBars())
    }

    /** The vertical of the screen's ads when it shows no listing. */
    open val defaultVertical: Vertical
        get() = vertical

    /** The screen's ad slot; none by default. */
    open suspend fun loadAdSlot(): Any? = null

    /** What the screen reports with its page view. */
    open fun buildExtras(): analytics.ScreenViewExtras = analytics.ScreenViewExtras()

    // used by feature/mylistings/{ManageListing,ManageSubscriptions,MyAnalytics}Activity.kt (their injectDependencies)
    var activityHelper: com.dranovan.classifieds.helper.ActivityHelper? = null
    var appSettings: android.content.SharedPreferences? = null

    // used by feature/carpaymentcalculator/CarPaymentCalcDetailActivity.kt
    /** Cleared by screens that set themselves up again after onCreate. */
    var isInitialized: Boolean = true

    // used by feature/savedsearches/SavedSearchesActivity: the screen opens on this vertical.
    open fun initVertical(vertical: Vertical) = applyVertical(vertical)

    // used by feature/notifications/PersonalizedPushNotificationInfoActivity: the action bar with its up arrow.
    fun supportActionBar() = setupToolbar()

    // used by feature/checkout/CheckoutActivity.kt
    /** False while the screen is still setting up what it shows. */
    var isReady = true

    // used by feature/coupons/CouponsActivity.kt
    /** Shows the action bar (with its up arrow) when true, hides it when false. */
    var withToolbar: Boolean
        get() = showsToolbar
        set(value) {
            showsToolbar = value
            if (value) supportActionBar?.show()
            setupToolbar()
        }
    /** False for screens whose list scrolls itself. */
    var scrollable: Boolean = true

    // used by feature/search/srp/FloorPlansActivity.kt
    /** The layout, for screens that give it under this name. */
    open fun getLayoutRes(): Int = 0

    /** The screen's title, for screens that load it; [setupToolbar] shows it. */
    open suspend fun loadTitle(): String? = null

    /** Whether a member is signed in. */
    val authState: AccountStatus
        get() = AccountStatus(injected(UserData::class.java).loginStatus)

    /** The vertical of the listings the screen lists. */
    var listingType: Vertical = Vertical.General

    /** Asks the member to sign in; the answer comes back to onActivityResult under [requestCode]. */
    fun launchForResult(requestCode: Int) {
        @Suppress("DEPRECATION")
        startActivityForResult(android.content.Intent(this, com.dranovan.classifieds.feature.login.LoginActivity::class.java), requestCode)
    }

    /** The screen's ad settings; a screen changes them before its ad loads. */
    open fun getAdParams(): analytics.AdParams = analytics.AdParams()

    /** Loads the screen's ad (as [getAdParams] sets it) once the screen is up. */
    suspend fun bindToActivityLifecycle() {
        if (getAdParams().config.adTextView != null) loadAdSlot()
    }

    // used by feature/messages/newInbox/NewInboxActivity.kt
    /** A screen's hook to follow its state once its views are in; none by default. */
    open fun observeState() {}

    // used by feature/messages/newThread/ThreadActivity.kt
    /** False: the screen comes in without sliding down. */
    var slideDown = true

    /** The layout's toolbar as the action bar, with the up arrow. */
    fun setUpLayout() = setupToolbar()

    // used by feature/newDetails/ListingDetailActivityCompose.kt
    /** The screen's name for analytics, for screens that give it under this name. */
    open suspend fun getAnalyticsScreenName(): String? = null

    /** Shows the layout's bottom bar (R.id.bottom_navigation) and hooks its tabs. */
    fun setupBottomNavigationVisibilityListener() {
        findViewById<android.view.View>(R.id.bottom_navigation)?.visibility = android.view.View.VISIBLE
        setupBottomNavigation()
    }

    /** Empties R.id.rootFragmentContainer (a restored page) before the screen adds its page. */
    fun prepareFragmentHost() {
        val old = supportFragmentManager.fragments.filter { it.id == R.id.rootFragmentContainer }
        if (old.isNotEmpty()) supportFragmentManager.beginTransaction().apply { old.forEach { remove(it) } }.commitNow()
    }
}
