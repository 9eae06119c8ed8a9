/*
 * Pages through the listings of a stored query in a ViewPager, starting at the listing held in
 * shared AppDataImpl. Dependencies are injected once when the context becomes available, so
 * onCreate can already use queryStoreManager to find the query by its intent id. onCreate then
 * copies that query's listings and registers this activity as its listener. onListingChanged,
 * onListingsLoaded and onDataRefresh all lead to refreshListings, which copies the list again and
 * notifies the adapter. Back presses go through navigateBack, which can reopen a saved-items tab
 * before finishing.
 */
package com.dranovan.classifieds.feature.details.activities

import notificationmanager.NotificationManager2
import Rj.UiMessage
import di.ActivityComponent
import startup.AppComponentImpl as AppComponent
import Sj.ListingQueryHelper
import com.dranovan.classifieds.model.Vertical
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.contextaware.OnContextAvailableListener
import androidx.activity.viewModels
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import appdata.AppDataImpl
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.details.ListingViewPager
import com.dranovan.classifieds.feature.details.viewmodels.ListingDetailActivityViewModel
import com.dranovan.classifieds.feature.navigation.SavedActivity
import d0.ToggleState
import kotlinx.coroutines.launch
import com.dranovan.classifieds.model.Listing
import mf.ListingListener
import mf.QueryStoreEntry
import mf.QueryStoreManager
import t0.Padding
import th.ListingCardState
import th.ListingDetailPagerAdapter
import wi.ListingBaseActivity
import wi.PageRequest
import wk.UiUtils
import xh.ListingDetailFragment

class ListingDetailActivity : ListingBaseActivity(), ListingListener {
    /**
     * Resolved from EXTRA_LISTINGS_QUERY_STORE_ID. When it is null, listings stays empty and
     * refreshListings only notifies the adapter.
     */
    @JvmField
    var currentQuery: QueryStoreEntry? = null
    /**
     * Local copy of the query's listings. It is cleared and refilled but never reassigned, so the
     * same list instance persists for the adapter.
     */
    @JvmField
    val listings: ArrayList<Listing> = ArrayList()

    /**
     * The currently set Listing object.
     */
    @JvmField
    var currentListing: Listing? = null

    @JvmField
    var source: String? = null

    @JvmField
    var lastListing: Listing? = null

    /**
     * A non-null value makes navigateBack also open SavedActivity. FRAGMENT_FAVORITE selects the
     * favorites tab, and any other value selects saved searches.
     */
    @JvmField
    var navTabViewType: String? = null
    @JvmField
    var viewPager: ListingViewPager? = null
    @JvmField
    var pagerAdapter: ListingDetailPagerAdapter? = null
    @JvmField
    var listingQueryHelper: ListingQueryHelper? = null
    /**
     * Assigned in injectDependencies. ComponentActivity dispatches context-available listeners
     * inside super.onCreate, so it is set before onCreate reads it.
     */
    lateinit var queryStoreManager: QueryStoreManager
    @JvmField
    var notificationManager: NotificationManager2? = null
    /**
     * Keeps injectDependencies to a single run even if it is invoked again.
     */
    @JvmField
    var injected: Boolean = false
    override val layoutResId: Int = R.layout.activity_listing_detail_pager

    /**
     * These are Compose state holders. Assigning a new value recomposes any composable that reads
     * it.
     */
    @JvmField
    val isFavorite: MutableState<ToggleState> = mutableStateOf(ToggleState(false))

    @JvmField
    val titleText: MutableState<String> = mutableStateOf("")

    @JvmField
    val isVisible: MutableState<Boolean> = mutableStateOf(true)

    @JvmField
    val isExpanded: MutableState<Boolean> = mutableStateOf(false)

    @JvmField
    val isSaved: MutableState<Boolean> = mutableStateOf(false)

    @JvmField
    val isReported: MutableState<Boolean> = mutableStateOf(false)

    @JvmField
    val isShared: MutableState<Boolean> = mutableStateOf(false)

    @JvmField
    val contentPadding: MutableState<Padding> = mutableStateOf(Padding(8))

    @JvmField
    val cardState: MutableState<ListingCardState> = mutableStateOf(ListingCardState(5, null))

    /**
     * Created lazily on first access, which happens when onCreate assigns sortOrder, and it is
     * retained across configuration changes.
     */
    val viewModel: ListingDetailActivityViewModel by viewModels()

    /**
     * Created enabled. Once registered in onCreate, it takes every back press and sends it to
     * navigateBack instead of the default handling.
     */
    @JvmField
    val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            navigateBack()
        }
    }

    /**
     * When the screen was opened from a nav tab, the user is sent to that tab in SavedActivity. In
     * every case this activity finishes.
     */
    override fun navigateBack() {
        if (navTabViewType != null) {
            val intent: Intent = createSavedIntent()
            startActivity(intent)
        }
        finish()
    }

    /**
     * For example, navTabViewType "FRAGMENT_FAVORITE" yields EXTRA_FRAGMENT "FRAGMENT_FAVORITE".
     * Any other non-null value yields "FRAGMENT_SAVED_SEARCHES", and the vertical is passed as its
     * ordinal.
     */
    fun createSavedIntent(): Intent {
        val intent = Intent(this, SavedActivity::class.java)
        intent.putExtra("EXTRA_NEW_VERTICAL", true)
        intent.putExtra("EXTRA_VERTICAL", vertical.ordinal)
        if ("FRAGMENT_FAVORITE" == navTabViewType) {
            intent.putExtra("EXTRA_FRAGMENT", "FRAGMENT_FAVORITE")
        } else {
            intent.putExtra("EXTRA_FRAGMENT", "FRAGMENT_SAVED_SEARCHES")
        }
        return intent
    }

    /**
     * Injection is registered in the initializer so that it runs during super.onCreate, before
     * onCreate's own body reads any injected field.
     */
    init {
        addOnContextAvailableListener(object : OnContextAvailableListener {
            override fun onContextAvailable(context: Context) {
                injectDependencies()
            }
        })
    }

    override fun injectDependencies() {
        if (!injected) {
            injected = true
            val appComponent: AppComponent =
                (generatedComponent() as ActivityComponent).appComponent
            appConfigStore = appComponent.appConfigStoreProvider.get()
            sessionStore = appComponent.sessionStoreProvider.get()
            httpEventBus = appComponent.httpEventBus()
            featureFlags = appComponent.featureFlagsProvider.get()
            appData = appComponent.appDataProvider.get()
            userData = appComponent.userDataProvider.get()
            reportListingRepository = appComponent.reportListingRepository()
            appComponent.appTrackerProvider.get()
            queryStoreManager = appComponent.queryStoreManagerProvider.get()
            notificationManager = appComponent.notificationManagerProvider.get()
        }
    }

    override val layoutId: Int
        get() = layoutResId

    override fun showMessage(message: UiMessage?) {
        UiUtils.showError(this, message, null, 8)
    }

    override fun onPlaceholder() {
    }

    override fun onRefresh() {
        refreshListings()
    }

    override fun shouldShowTabs(): Boolean {
        return false
    }

    /**
     * Looks at the current item through the adapter's own activity reference. It returns "detail
     * page" only when that position is known to the adapter and a fragment exists for it, and null
     * otherwise.
     */
    override fun getCurrentPageName(): String? {
        val adapter = pagerAdapter ?: return null
        val position = adapter.activity.viewPager?.currentItem ?: return null
        return if (adapter.positions.contains(position) && adapter.fragments[position] != null) "detail page" else null
    }

    /**
     * Hands the request to the fragment on the current page under the same checks as
     * getCurrentPageName. It returns null if the adapter, pager, position or fragment is missing.
     */
    override fun getPageContent(pageRequest: PageRequest?): Any? {
        val adapter = pagerAdapter ?: return null
        val position = adapter.activity.viewPager?.currentItem ?: return null
        if (!adapter.positions.contains(position)) return null
        val item: ListingDetailFragment = adapter.fragments[position] ?: return null
        return item.getPageContent(pageRequest)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(null)
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        val rootLayout: ConstraintLayout? = findViewById(R.id.root)
        rootLayout?.setVisibility(View.VISIBLE)
        initBottomNavigation()
        // After recreation, the listing id and vertical are restored from the keys written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            currentListingId = savedInstanceState.getString("SAVED_LISTING_ID")
            val vertical: Int =
                savedInstanceState.getInt("SAVED_LISTING_VERTICAL", -1)
            // -1 is the "absent" default. Any other value is an ordinal index into
            // Vertical.values().
            if (vertical != -1) setVertical(Vertical.values()[vertical])
        }
        val queryStoreID: Int =
            intent.getIntExtra("EXTRA_LISTINGS_QUERY_STORE_ID", -1)
        if (queryStoreID != -1) {
            currentQuery = queryStoreManager.getQueryStore(queryStoreID)
            // Registration lets the query store call back into refreshListings. It is undone in
            // onDestroy.
            currentQuery?.listeners?.add(this)
        }
        val subList = currentQuery
        if (subList != null) {
            listings.clear()
            listings.addAll(subList.listings)
        }
        // The listing to show comes from shared app data, not from the intent.
        currentListing = (requireAppData() as AppDataImpl).listing
        viewPager = findViewById<View>(R.id.viewPager) as ListingViewPager
        pagerAdapter = ListingDetailPagerAdapter(this, supportFragmentManager)
        viewPager!!.setAdapter(pagerAdapter)
        viewPager!!.addOnPageChangeListener(pagerAdapter!!)
        navTabViewType = intent.getStringExtra("EXTRA_OPEN_NAV_TAB_VIEW_TYPE")
        source = intent.getStringExtra("EXTRA_SOURCE")
        val currentListing = currentListing
        val defaultPosition: Int
        if (subList != null && currentListing != null) {
            // indexOf returns -1 for a listing not in the query, and the clamp turns that into
            // page 0. For example, index 3 opens page 3, while a missing listing opens page 0.
            defaultPosition = listings.indexOf(currentListing).coerceAtLeast(ListingDetailActivity.Companion.DEFAULT_POSITION)
        } else {
            defaultPosition = ListingDetailActivity.Companion.DEFAULT_POSITION
        }
        if (subList != null) {
            listingQueryHelper = ListingQueryHelper(subList)
        }
        // Ensure the adapter has at least one item before performing any operations
        if (pagerAdapter!!.getCount() > 0) {
            viewPager!!.setCurrentItem(defaultPosition)
            // This runs whenever the start page is 0: when there is no query or listing, when the
            // listing sits at index 0, or when it was not found.
            if (defaultPosition == ListingDetailActivity.Companion.DEFAULT_POSITION) {
                lifecycleScope.launch {
                    loadInitialListing(this@ListingDetailActivity)
                }
            }
        } else {
            // finish() does not stop this method, so the compose content and the sortOrder
            // assignment still run afterwards.
            Toast.makeText(this, "Sorry, could not display this listing.", Toast.LENGTH_SHORT).show()
            finish()
        }
        val composeView: ComposeView? = findViewById(R.id.composeView)
        if (composeView != null) {
            composeView.setContent {
                ListingDetailScreen(this@ListingDetailActivity)
            }
        }
        viewModel.sortOrder = vertical
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onListingChanged(listing: Listing) {
        refreshListings()
    }

    override fun onListingsEmpty() {
    }

    override fun onListingsLoaded(listings: ArrayList<Listing>?) {
        refreshListings()
    }

    override fun onMessageDismissed(message: UiMessage?) {
    }

    /**
     * Fragment references and the adapter are dropped before super.onDestroy. The listener is
     * removed afterwards, so the query store stops calling refreshListings on this activity.
     */
    override fun onDestroy() {
        pagerAdapter?.fragments?.clear()
        pagerAdapter = null
        viewPager?.setAdapter(null)
        super.onDestroy()
        currentQuery?.listeners?.remove(this)
    }

    /**
     * Only the id and the vertical ordinal are saved. On recreation the listings are read again
     * from the query store.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("SAVED_LISTING_ID", currentListingId)
        outState.putInt("SAVED_LISTING_VERTICAL", vertical.ordinal)
    }

    override fun onDataRefresh() {
        refreshListings()
    }

    /**
     * The listings are copied before notifying, so the adapter sees the query's current contents.
     * Without a query, it is only notified.
     */
    fun refreshListings() {
        val query = currentQuery
        if (query != null) {
            listings.clear()
            listings.addAll(query.listings)
        }
        pagerAdapter?.notifyDataSetChanged()
    }

    companion object {
        private const val DEFAULT_POSITION: Int = 0
    }

    // used by feature/details/ListingPhotoViewPager.kt: the results pager under its other name
    val listingViewPager: ListingViewPager? get() = viewPager
}
