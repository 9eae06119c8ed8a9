/*
 * Runs the inbox screen: a conversation list with four filter tabs, pull-to-refresh, multi-select
 * deletion through an action mode, and a promo area shown only to unsubscribed users. onCreate
 * binds the views, builds a SelectionTracker keyed by conversation id, and observes InboxViewModel
 * LiveData so the list, tab highlights, status text and spinner follow the view model. Tab clicks
 * replace currentFilter and go through applyFilterState, which stores the filter in the view
 * model's saved state and starts a fetch. Swipe-refresh and a return from refreshResultLauncher
 * both reach refreshMessages. The lateinit tracker is built only when the RecyclerView is found,
 * and the save and restore callbacks and the deletion observer use it directly.
 */
package com.dranovan.classifieds.feature.messages.inbox

import account.isUserSubscribed
import base.BaseSimpleActivity
import conversations.FilterState
import conversations.MessageFilter
import com.google.firebase.crashlytics.FirebaseCrashlytics
import inbox.BannerClickHandler
import inbox.ChangeObserver
import inbox.ConfirmDeleteListener
import inbox.InboxViewModel
import inbox.MessageActions
import inbox.MessageDetailsLookup
import inbox.MessageListAdapter
import inbox.SelectionSource
import logging.RemoteLog
import state.LoadingState
import com.dranovan.classifieds.analytics.Analytics
import tracking.TrackingData
import tracking.trackingLabel
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.feedback.SupportActivity
import com.dranovan.classifieds.ui.views.CustomBannerView
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import kotlinx.coroutines.launch

class InboxActivity : BaseSimpleActivity() {

    override val layoutResId: Int = 2131558455

    val viewModel: InboxViewModel by viewModels()

    override fun usesBottomNavigation() = false

    override suspend fun screenTitle(): String = "Message Center"

    override suspend fun getScreenName(): String = "messages"

    /**
     * Fills the page section from the loaded conversation list, so both counts are null before the
     * first load; the tab label maps ME and OTHERS directly, while ALL, UNREAD and a null type all
     * report "all".
     */
    override fun createTrackingData(): TrackingData {
        val baseData = super.createTrackingData()
        val page = baseData.page
        page.resultsCount = getItemCount()
        page.resultsUnreadCount = getUnreadCount()
        val filterState = currentFilter
        val tab = when (filterState.type) {
            MessageFilter.ME -> "me"
            MessageFilter.OTHERS -> "others"
            else -> "all"
        }
        page.dataType = tab
        page.vertical = filterState.vertical
        page.listPage = true
        return baseData
    }

    private var infoContainer: ViewGroup? = null
    private var recyclerView: RecyclerView? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var listContainer: ViewGroup? = null
    private var tabAllButton: MaterialButton? = null
    private var tabMeButton: MaterialButton? = null
    private var tabOthersButton: MaterialButton? = null
    private var tabUnreadButton: MaterialButton? = null
    private var bannerView: CustomBannerView? = null
    private var promoContainer: ViewGroup? = null
    private var statusText: TextView? = null
    private var bottomNav: BottomNavigationView? = null
    private var bottomBarLayout: ConstraintLayout? = null

    private lateinit var adapter: MessageListAdapter
    lateinit var tracker: SelectionTracker<String>
    var actionMode: ActionMode? = null
    private var resumed = false
    /**
     * Set to true when an activity started through refreshResultLauncher returns, so the next
     * onResume refreshes; only onCreate sets it back to false.
     */
    private var needsRefresh = false
    private var previousFilter: FilterState = FilterState(null, null)
    /**
     * Used as the ActionMode callback when a selection starts; the adapter gets its own separate
     * MessageActions instance in onCreate.
     */
    val messageActions = MessageActions(this)
    /**
     * Launchers are registered as property initializers because the Activity Result API requires
     * registration before the activity reaches STARTED; this one ignores the result.
     */
    val resultLauncher = registerForActivityResult(StartActivityForResult()) { }
    val refreshResultLauncher = registerForActivityResult(StartActivityForResult()) {
        needsRefresh = true
    }
    /**
     * Starts with both type and vertical null; only the tab handlers replace it, each through one
     * of the FilterState apply methods.
     */
    private var currentFilter: FilterState = FilterState(null, null)
    private var lastItemCount: Int? = null
    private var lastUnreadCount: Int? = null
    /**
     * Mirrors tracker.hasSelection() and is updated on every selection change.
     */
    var selectionActive = false

    /**
     * One analytics event is sent per selected id that is present in the current list; ids missing
     * from it are skipped, and when the list is null none are sent, but the dialog is still shown.
     */
    fun confirmDelete(selectedIds: List<String>, multiSelect: Boolean) {
        val conversations = viewModel.conversationInfos.value
        if (conversations != null) {
            val selected = conversations.filter { selectedIds.contains(it.id) }
            for (conversation in selected) {
                val source = if (multiSelect) "messages pane|multiselect" else "messages pane|single select"
                Analytics.triggerGaEvent(source, "message delete|start", conversation.trackingLabel())
            }
        }
        // Exactly one id picks the first message string, while zero or two or more ids pick the
        // second.
        val msgId = if (selectedIds.size == 1) 2131951910 else 2131951911

        val builder = AlertDialog.Builder(this)
        builder.setTitle(2131951972)
        builder.setMessage(msgId)
        // Both buttons share the listener class and the same ids, so the last argument (0 for
        // positive, 1 for negative) is what tells the two buttons apart.
        builder.setPositiveButton(2131953757, ConfirmDeleteListener(multiSelect, selectedIds, this, 0))
            .setNegativeButton(2131952583, ConfirmDeleteListener(multiSelect, selectedIds, this, 1))
        builder.create()
        builder.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupContent()

        // A fresh activity should not refresh on its first onResume; only a later result from
        // refreshResultLauncher sets this again.
        needsRefresh = false

        // Set up action bar title
        supportActionBar?.setTitle(2131952439)

        // Initialize UI components
        infoContainer = findViewById(R.id.info)

        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        swipeRefresh = findViewById(R.id.swipe_refresh)
        listContainer = findViewById(R.id.list_container)
        tabAllButton = findViewById<MaterialButton>(R.id.tabAllButton)
        tabMeButton = findViewById<MaterialButton>(R.id.tabMeButton)
        tabOthersButton = findViewById<MaterialButton>(R.id.tabOthersButton)
        tabUnreadButton = findViewById<MaterialButton>(R.id.tabUnreadButton)
        bannerView = findViewById(R.id.custom_banner_container)
        promoContainer = findViewById(2131362771)
        statusText = findViewById(R.id.status)
        bottomNav = findViewById(R.id.bottom_nav)
        bottomBarLayout = findViewById(R.id.bottom_bar_layout)

        // Show bottom bar
        setupBottomNavigation()
        bottomBarLayout?.visibility = View.VISIBLE
        // Index 4 is the fifth menu item; onStart checks it again each time the screen becomes
        // visible.
        bottomNav?.menu?.getItem(4)?.isChecked = true

        // Initialize RecyclerView
        recyclerView?.let { rv ->
            val actions = MessageActions(this)
            adapter = MessageListAdapter(actions)
            rv.adapter = adapter
            rv.layoutManager = LinearLayoutManager(this)
            rv.setHasFixedSize(true)

            // Set up selection tracker
            tracker = SelectionTracker.Builder(
                "inbox-selection",
                rv,
                SelectionSource(adapter),
                MessageDetailsLookup(rv),
                StorageStrategy.createStringStorage()
            ).withSelectionPredicate(
                object : SelectionTracker.SelectionPredicate<String>() {
                    // The predicate allows every key and position and permits multiple selection,
                    // so any row can be selected together with any other.
                    override fun canSetStateForKey(
                        key: String,
                        nextState: Boolean
                    ): Boolean = true

                    override fun canSetStateAtPosition(
                        position: Int,
                        nextState: Boolean
                    ): Boolean = true

                    override fun canSelectMultiple(): Boolean = true
                }
            ).build().also {
                it.addObserver(object : SelectionTracker.SelectionObserver<String>() {
                    override fun onSelectionChanged() {
                        // The action mode starts only when a selection appears and none is active
                        // yet; clearing the last item finishes it, which keeps it tied to the
                        // tracker.
                        selectionActive = tracker.hasSelection()
                        if (selectionActive && actionMode == null) {
                            actionMode = startSupportActionMode(messageActions)
                        } else if (!selectionActive) {
                            actionMode?.finish()
                        }
                    }
                })
            }

            // The adapter needs the tracker to draw each row's selected state.
            adapter.tracker = tracker
        }

        screenSession().start()

        // Observe deletion messages
        viewModel.deleteMessage.observe(this, ChangeObserver { message ->
            if (message != null) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            } else {
                tracker.clearSelection()
            }
        })

        // Observe conversations
        viewModel.conversationInfos.distinctUntilChanged()
            .observe(this, ChangeObserver { conversations ->
                adapter.setData(conversations.orEmpty())
            })

        viewModel.filterOptions.observe(this, ChangeObserver { facets ->
            Log.d(
                "InboxActivity",
                "Inbox GlobalFacetsObserver: ${viewModel.currentType} = $facets"
            )
        })

        // Each filter type highlights its matching tab; a null type leaves all four tabs
        // unselected.
        viewModel.currentListFilter.observe(this, ChangeObserver { type ->
            tabAllButton?.isSelected = type.type == MessageFilter.ALL
            tabMeButton?.isSelected = type.type == MessageFilter.ME
            tabOthersButton?.isSelected = type.type == MessageFilter.OTHERS
            tabUnreadButton?.isSelected = type.type == MessageFilter.UNREAD
        })

        // Observe messages load state
        viewModel.messagesLoadState.observe(this, ChangeObserver { state ->
            if (state != null && state != LoadingState.RUNNING) {
                swipeRefresh?.isRefreshing = false
            }
            when (state) {
                is LoadingState.FAILED -> statusText?.text = state.errorMessage
                else -> statusText?.text = null
            }
        })

        // Observe inbox filter state
        viewModel.inboxFilterState.observe(this@InboxActivity, ChangeObserver { _ -> })

        // Observe filter options
        lifecycleScope.launch {
            // Runs in lifecycleScope, so collection is cancelled when the activity is destroyed.
            viewModel.observeInbox()
        }

        // Set up swipe refresh
        swipeRefresh?.setOnRefreshListener {
            refreshMessages(force = true)
        }

        // Set up tab click listeners
        tabAllButton?.setOnClickListener {
            // Every tab handler follows the same order: update the filter, show the info
            // container, then refetch with the spinner on.
            currentFilter = currentFilter.applyAll()
            infoContainer?.visibility = View.VISIBLE
            applyFilterState(showSpinner = true)
        }

        tabMeButton?.setOnClickListener {
            currentFilter = currentFilter.applyMe()
            infoContainer?.visibility = View.VISIBLE
            applyFilterState(showSpinner = true)
        }

        tabOthersButton?.setOnClickListener {
            currentFilter = currentFilter.applyOthers()
            infoContainer?.visibility = View.VISIBLE
            applyFilterState(showSpinner = true)
        }

        tabUnreadButton?.setOnClickListener {
            currentFilter = currentFilter.applyUnread()
            infoContainer?.visibility = View.VISIBLE
            applyFilterState(showSpinner = true)
        }

        // Show the spinner while nothing has loaded yet or loading is still running
        if (viewModel.filterOptions.value == null || viewModel.filterOptions.value == LoadingState.RUNNING) {
            swipeRefresh?.isRefreshing = true
        }

        // Set up banner click handlers
        bannerView?.onCustomBannerLinkClickListener = BannerClickHandler(this)

        // Link clicks and close clicks go to separate instances of the same handler class.
        bannerView?.onCustomBannerCloseClickListener = BannerClickHandler(this)

        lifecycleScope.launch {
            viewModel.observeUnreadCount()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving and restoring through the tracker keeps the selected conversation ids across
        // recreation, using the string storage strategy chosen when the tracker was built.
        tracker.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        tracker.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        if (needsRefresh) {
            refreshMessages()
        }
        // Launched in viewModelScope rather than lifecycleScope, so the unread refresh keeps
        // running after the activity is paused or destroyed.
        viewModel.viewModelScope.launch {
            viewModel.refreshUnread()
        }

        promoContainer?.visibility =
            if (!isUserSubscribed())  View.VISIBLE else View.GONE

        // Leave room above the list while the promo container is shown
        val extraTopPadding = resources.getDimensionPixelSize(2131165867)

        // Only the top padding changes, and it is set every time the activity resumes: an
        // unsubscribed user gets the dimension value, so the list clears the visible promo, and a
        // subscribed user gets 0.
        recyclerView?.let { rv ->
            rv.setPadding(
                rv.paddingLeft,
                if (!isUserSubscribed()) extraTopPadding else 0,
                rv.paddingRight,
                rv.paddingBottom
            )
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true shows the options menu, but nothing is added to it.
        return true

    }

    override fun onStart() {
        super.onStart()

        bottomNav?.menu?.getItem(4)?.isChecked = true
    }

    /**
     * Called by each tab handler after currentFilter has been replaced. It logs the new type and
     * vertical, writes them into the view model's SavedStateHandle under "type" and "vertical",
     * then either fetches in the view model's scope (spinner on) or reloads without a spinner.
     */
    private fun applyFilterState(showSpinner: Boolean) {
        if (showSpinner) {
            swipeRefresh?.isRefreshing = true
        }

        val inboxViewModel = viewModel
        val filterState = currentFilter
        val type = filterState.type
        val vertical = filterState.vertical
        val message = "InboxViewModel.show: $type, $vertical"
        val logMessage = "[TWILIO] ".plus(message)
        FirebaseCrashlytics.getInstance().log(logMessage)
        RemoteLog.getLogger().log(3, logMessage, null, emptyMap())
        inboxViewModel.savedStateHandle["type"] = type
        inboxViewModel.savedStateHandle["vertical"] = vertical
        if (showSpinner) {
            inboxViewModel.viewModelScope.launch {
                inboxViewModel.fetchConversations(true)
            }
        } else {
            inboxViewModel.reloadConversations()
        }

        // Outline the Others tab while the flag is set
        val isPremium = currentFilter.isPremium
        // With isPremium true, the Others tab gets a 2-pixel stroke and one color; with false, the
        // width is 0, so no outline shows whatever the color.
        tabOthersButton?.setStrokeColor(
            ContextCompat.getColorStateList(this, if (isPremium) 2131099705 else 2131099830)
        )
        tabOthersButton?.setStrokeWidth(if (isPremium) 2 else 0)
    }

    fun getItemCount(): Int? {
        return viewModel.conversationInfos.value?.size
    }

    /**
     * Counts conversations, not messages: unread counts of 0, 2 and 5 give 2, and the result is
     * null until the list has loaded.
     */
    fun getUnreadCount(): Int? {
        return viewModel.conversationInfos.value?.count {
            it.unreadCount > 0L
        }
    }

    /**
     * Opens SupportActivity, then records a caught exception as a non-fatal Crashlytics report, so
     * the app keeps running.
     */
    fun triggerTestCrash() {
        startActivity(Intent(this, SupportActivity::class.java))
        try {
            throw IllegalArgumentException()
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().log("User Triggered NON-FATAL ERROR for logging data")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * force defaults to false from onResume and is true from swipe-refresh. The fetch runs
     * asynchronously, so the stored filter and counts describe the list as it was before the fetch
     * finishes.
     */
    private fun refreshMessages(force: Boolean = false) {
        lifecycleScope.launch {
            viewModel.fetchMessages(force)
        }
        previousFilter = currentFilter
        lastItemCount = getItemCount()
        lastUnreadCount = getUnreadCount()
    }
}
