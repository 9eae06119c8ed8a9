/*
 * Drives a personalized listings feed: it pages recommended listings from one repository and
 * trending listings from another, merges them into badged feed items with loading skeleton
 * entries, and exposes the result through state flows. User actions enter through onAction, which
 * edits the filter input, persists search preferences, validates filters and restarts loading.
 * Filter, clear, refresh and foreground reloads cancel and join the previous loadJob before
 * starting a new one. mutableState is the shared screen state: FeedStateUpdates helpers write it,
 * and loadNextPage and loadTrending read zip, radius and page from it. Impressions and clicks are
 * published to appEvents with tracking fields joined by pipes.
 */
package com.dranovan.classifieds.feature.feed

import ads.AdHelper
import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import appdata.AppData
import badges.ListingBadge
import binding.RealmModelBinding
import categories.CategoryRepository
import com.dranovan.classifieds.feature.feed.data.models.FeedItem
import com.dranovan.classifieds.feature.feed.data.models.FeedItemSource
import com.dranovan.classifieds.feature.feed.data.models.PersonalizedFeedInput
import events.AllPromptsDismissed
import events.AppEventSink
import events.ListingClickEvent
import events.ListingImpressionEvent
import events.PromptClickedEvent
import feedui.AppBackgrounded
import feedui.AppForegrounded
import feedui.ApplyFilters
import feedui.ApplySavedPreferences
import feedui.CancelFilters
import feedui.ClearFilters
import feedui.CloseFilters
import feedui.ContentState
import feedui.DismissPrompt
import feedui.ExpandRadius
import feedui.FeedAction
import feedui.FeedDestination
import feedui.FeedPaging
import feedui.FeedStateUpdates
import feedui.ListingClicked
import feedui.ListingShown
import feedui.LoadMore
import feedui.OpenFilters
import feedui.PersonalizedFeedState
import feedui.PromptClicked
import feedui.RadiusSelected
import feedui.Refresh
import feedui.UseLocationToggled
import feedui.ZipEntered
import forms.FieldError
import forms.ResourceText
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import listing.ClassifiedListing
import com.dranovan.classifieds.homescreen.recyclerview.data.Listing
import network.ApiFailure
import network.ApiSuccess
import repository.FeedRepository
import retry.withRetry
import search.SearchRadii
import session.SessionStore
import user.UserData
import validation.BlankChecks
import com.dranovan.classifieds.model.Vertical
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * listingSource serves the personalized pages and trendingSource serves the trending pages; both
 * are the same repository type.
 */
class PersonalizedFeedViewModel(
    val listingSource: FeedRepository,
    val trendingSource: FeedRepository,
    val configProvider: RealmModelBinding,
    val sessionStore: SessionStore,
    val resourceProvider: CategoryRepository,
    val adHelper: AdHelper,
    val userData: UserData,
    val appData: AppData,
    val appEvents: AppEventSink
) : ViewModel() {

    /**
     * Guards loadTrending against re-entry, for example when init and loadNextPage both ask for
     * trending. It is cleared in a finally block, so a failed or cancelled request does not leave
     * it set.
     */
    @Volatile
    var isLoadingTrending: Boolean = false
    /**
     * Page index passed to getTrending. It only advances when a page returns listings, so an empty
     * page is asked for again with the same index on the next call.
     */
    var trendingPageCount: Int = 0
    /**
     * Set at the start of loadNextPage and cleared in its finally block, so only one page request
     * proceeds past the guard at a time.
     */
    var isLoadingPage: Boolean = false
    /**
     * Holds the elapsedRealtime value from the last AppBackgrounded. While it is 0,
     * AppForegrounded never reloads.
     */
    var backgroundedAtMillis: Long = 0L
    /**
     * Latest load started by filters, clear, refresh or foreground. LoadMore, ExpandRadius and
     * init launches are not stored here, so cancelling loadJob does not stop them.
     */
    var loadJob: Job? = null

    val pendingEvent: MutableStateFlow<Any?> = MutableStateFlow(null)
    /**
     * Passed to adHelper.preload and to every impression and click event.
     */
    val screenName: String = "homescreenPersonalized"

    // Stand-in listing whose id marks the loading skeleton entries.
    val loadingPlaceholder: Listing = Listing("loadingId", "", Vertical.Undefined)

    /**
     * Copied from the last successful trending response. No code in this class sets it back to
     * true, so once the server reports no more pages, loadTrending returns at its guard.
     */
    var hasMoreTrending: Boolean = true
    val createdAtMillis: Long = System.currentTimeMillis()

    /**
     * Accumulates trending listings across pages with duplicate ids removed. isTrending and
     * convertListings read it to choose badges and sources.
     */
    val trendingListings: MutableStateFlow<List<Listing>> = MutableStateFlow(emptyList())
    /**
     * Accumulates recommended listings in arrival order. It is emptied only before a filter-driven
     * reload.
     */
    val feedListings: MutableStateFlow<List<Listing>> = MutableStateFlow(emptyList())

    /**
     * The last two arguments are read once at construction: the feature check from appData and the
     * user's trending preference, which is null when no preferences are loaded.
     */
    val mutableState: MutableStateFlow<PersonalizedFeedState> = MutableStateFlow(
        ContentState(
            PersonalizedFeedInput(),
            false,
            emptyList(),
            emptyList(),
            emptyList(),
            null,
            false,
            0,
            true,
            -1,
            null,
            false,
            null,
            null,
            null,
            emptyList(),
            false,
            isFeatureEnabled(),
            null,
            userData.preferences.value?.isTrendingEnabled
        )
    )
    val state: StateFlow<PersonalizedFeedState> = mutableState.asStateFlow()

    // Number of loading skeleton entries shown while a page is requested.
    val placeholderCount: MutableStateFlow<Int> = MutableStateFlow(0)

    /**
     * Set of trending ids, shared eagerly in viewModelScope so it stays current without
     * collectors, and empty until the first trending page arrives.
     */
    val trendingIds: StateFlow<Set<String>> = trendingListings
        .map { listings -> listings.mapTo(HashSet()) { it.id } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    /**
     * trendingListings and the page are combined even though their values are ignored. Either one
     * changing re-runs convertListings, and badges depend on isTrending. Example: 10 feed listings
     * with placeholderCount 24 give 34 items, the last 24 being skeletons; when the load ends and
     * the count drops to 0, the list shrinks back to 10.
     */
    val feedItems: StateFlow<List<FeedItem>> = combine(
        feedListings,
        trendingListings,
        state.map { it.page },
        placeholderCount
    ) { feed, _, _, placeholders ->
        convertListings(feed) + List(placeholders) {
            // Skeleton entries carry no badge and are marked RECOMMENDED.
            FeedItem(loadingPlaceholder, null, FeedItemSource.RECOMMENDED)
        }
    }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    var promptPosition: Int = 0

    /**
     * Each startup task runs in its own coroutine. The first page and the first trending page are
     * requested side by side; if loadNextPage later calls loadTrending while it is still running,
     * the isLoadingTrending guard makes that call return.
     */
    init {
        viewModelScope.launch {
            loadNextPage(false)
        }
        viewModelScope.launch {
            loadTrending()
        }
        viewModelScope.launch {
            adHelper.preload(screenName)
        }
        // promptPosition is reset and prompts are synced only when prompts are enabled.
        if (appData.promptsEnabled) {
            promptPosition = 0
            viewModelScope.launch {
                configProvider.syncPrompts()
            }
        }
        viewModelScope.launch {
            resourceProvider.refresh()
        }
        viewModelScope.launch {
            sessionStore.restore()
        }
        viewModelScope.launch {
            listingSource.warmUp()
        }
    }

    // Steps the search radius up to the next option and loads more results for it.
    private suspend fun expandSearchRadius() {
        val value = mutableState.value
        // A radius of 10000 is treated as the top option that cannot grow; a null radius also
        // skips the expansion step.
        val currentRadius = value.radius?.takeIf { it < 10000 }
        if (currentRadius != null) {
            val options = SearchRadii.options
            // If the current radius is not among the options, indexOfFirst returns -1 and index +
            // 1 selects the first option.
            val index = options.indexOfFirst { it.value == currentRadius }
            val nextOption = options.getOrNull(index + 1)
            // When there is no larger option, the radius stays as it is, yet a label is still
            // recorded and a page still loaded.
            val newRadius = nextOption?.value ?: currentRadius
            val radiusLabel = if (newRadius == 10000) "201+" else newRadius.toString()
            val itemCount = value.items.size
            // Pairs the current item count with a text, so the label sits at the point in the list
            // where results for the wider radius begin.
            val label = itemCount to ResourceText(
                2131952364,
                arrayOf<Any>(radiusLabel, mutableState.value.input.zip.value)
            )
            val labels = value.resultCountLabels
            // If no items arrived since the last label, that label is replaced rather than
            // stacked. Example: labels [(20, A)] with 20 items become [(20, new)]; with 25 items
            // they become [(20, A), (25, new)].
            val updatedLabels = if (labels.isNotEmpty() && labels.last().first == itemCount) {
                labels.dropLast(1) + label
            } else {
                labels + label
            }
            // The state update receives both the old and the new radius before loadNextPage reads
            // them back from state.
            FeedStateUpdates.update(
                mutableState, null, false, null, null, null, false, 0, null, currentRadius, newRadius,
                updatedLabels, false, false, null, null, 990719
            )
            loadNextPage(false)
        }
        // Runs after any expansion, including the one just done. Once the radius is 10000, a
        // trailing label with no items after it is dropped.
        val radius = mutableState.value.radius
        if (radius != null && radius == 10000 && mutableState.value.resultCountLabels.isNotEmpty()
            && mutableState.value.resultCountLabels.last().first == mutableState.value.items.size
        ) {
            FeedStateUpdates.update(
                mutableState, null, false, null, null, null, false, 0, null, null, null,
                mutableState.value.resultCountLabels.dropLast(1), false, false, null, null, 1015807
            )
        }
    }

    /**
     * Badge priority is trending (only when the user's preference is on), then price reduced, then
     * posted within 12 hours, then none.
     */
    private fun convertListings(listings: List<Listing>): List<FeedItem> =
        listings.map { listing ->
            val trending = isTrending(listing.id)
            val trendingEnabled = userData.preferences.value?.isTrendingEnabled == true
            val badge = if (trending && trendingEnabled) {
                ListingBadge.TRENDING
            } else if (listing is ClassifiedListing && listing.isPriceReduced) {
                ListingBadge.PRICE_REDUCED
            } else {
                listing.postedDate?.let { date ->
                    if (TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - date.time) <= 12L) {
                        ListingBadge.NEW_LISTING
                    } else {
                        null
                    }
                }
            }
            // The source follows trending membership even when the trending preference hides the
            // badge.
            val source = if (trending) FeedItemSource.TRENDING else FeedItemSource.RECOMMENDED
            FeedItem(listing, badge, source)
        }

    suspend fun loadTrending() {
        // Exits without work when trending is off in app data, a request is already running, or
        // the last response reported no more pages.
        if (!appData.trendingEnabled || isLoadingTrending || !hasMoreTrending) {
            return
        }
        isLoadingTrending = true
        try {
            // An empty zip is sent as null. A null or non-positive radius or previous radius is
            // sent as 1.
            val zip = state.value.input.zip.value.ifEmpty { null }
            val previousRadius = state.value.previousRadius?.takeIf { it > 0 } ?: 1
            val radius = state.value.radius?.takeIf { it > 0 } ?: 1
            // The request is wrapped in withRetry with a count of 2.
            val result = withRetry(2) {
                trendingSource.getTrending(zip, previousRadius, radius, trendingPageCount)
            }
            when (result) {
                is ApiSuccess -> {
                    // hasMore is stored even for an empty page, which can stop further trending
                    // requests.
                    hasMoreTrending = result.data.hasMore
                    val listings = result.data.listings
                    if (listings.isNotEmpty()) {
                        // distinctBy keeps the first occurrence, so a listing already held keeps
                        // its position and older copy.
                        trendingListings.update { current -> (current + listings).distinctBy { it.id } }
                        trendingPageCount++
                    }
                }
                is ApiFailure -> {
                    // A failure is shown as a screen error with the current items passed along; a
                    // null message becomes "Unknown Error".
                    FeedStateUpdates.showError(
                        mutableState, result.error.message ?: "Unknown Error", null, false,
                        mutableState.value.items, null, 2095094
                    )
                }
            }
        } finally {
            isLoadingTrending = false
        }
    }

    /**
     * Both location-based mode and the personalized feed flag must be on.
     */
    fun isFeatureEnabled(): Boolean = appData.isLocationBased && appData.isPersonalizedFeedEnabled

    fun onAction(action: FeedAction) {
        when (action) {
            is RadiusSelected -> {
                val input = mutableState.value.input
                val radiusField = mutableState.value.input.radius
                val option = action.option
                // Only updates the input and radius in state. Nothing is reloaded here; the new
                // radius applies to the next page request.
                FeedStateUpdates.update(
                    mutableState, input.copy(radius = radiusField.copy(selected = option)), false, null, null,
                    null, false, 0, null, null, option.value, null, false, false, null, null, 1023998
                )
                val preferences = userData.preferences.value
                val radius = option.value
                // If preferences are null, the copy is null and null is written. commit writes
                // SharedPreferences synchronously on the calling thread.
                userData.mutablePreferences.value = preferences?.copy(preferredSearchRadius = radius)
                userData.sharedPreferences?.edit()?.putInt("preferred_search_radius", radius)?.commit()
            }
            is UseLocationToggled -> {
                FeedStateUpdates.update(
                    mutableState,
                    mutableState.value.input.copy(
                        useLocation = mutableState.value.input.useLocation.copy(value = action.enabled)
                    ),
                    false, null, null, null, false, 0, null, null, null, null, false, false, null, null, 1048574
                )
            }
            is ZipEntered -> {
                val zip = action.zip
                // The zip lookup starts only for a valid zip, but state and preferences store
                // whatever was entered, valid or not.
                if (BlankChecks.isValidZip(zip)) {
                    viewModelScope.launch {
                        sessionStore.lookupZip(action.zip)
                    }
                }
                FeedStateUpdates.update(
                    mutableState,
                    mutableState.value.input.copy(
                        useLocation = mutableState.value.input.useLocation.copy(value = action.useLocation),
                        zip = mutableState.value.input.zip.copy(value = zip)
                    ),
                    false, null, null, null, false, 0, null, null, null, null, false, false, null, null, 1048574
                )
                val preferences = userData.preferences.value
                userData.mutablePreferences.value = preferences?.copy(preferredSearchZip = zip)
                userData.sharedPreferences?.edit()?.putString("preferred_search_zip", zip)?.commit()
            }
            LoadMore -> {
                // Not tracked in loadJob; isLoadingPage and the placeholder check keep it from
                // overlapping a running page load.
                viewModelScope.launch {
                    loadNextPage(false)
                }
            }
            CloseFilters -> {
                // CloseFilters and OpenFilters differ only in the boolean argument that follows
                // mutableState.
                FeedStateUpdates.update(
                    mutableState, null, false, null, null, null, false, 0, null, null, null, null, false, false,
                    null, null, 1048573
                )
            }
            OpenFilters -> {
                FeedStateUpdates.update(
                    mutableState, null, true, null, null, null, false, 0, null, null, null, null, false, false,
                    null, null, 1048573
                )
            }
            ApplyFilters -> {
                val input = state.value.input
                val errors = ArrayList<FieldError>()
                if (!input.hasRequiredFields()) {
                    errors.add(PersonalizedFeedInput.ValidationError.ERROR_REQUIRED_MISSING)
                }
                val zipField = input.zip
                // A blank zip is not reported as invalid here; only the required-fields check can
                // flag it.
                if (!BlankChecks.isValidZip(zipField.value) && !zipField.value.isBlank()) {
                    errors.add(PersonalizedFeedInput.ValidationError.ERROR_INVALID_ZIP)
                }
                var validatedInput = state.value.input
                val keywordField = validatedInput.keyword
                val radiusField = validatedInput.radius
                val zip = validatedInput.zip
                val useLocation = validatedInput.useLocation
                if (errors.isEmpty()) {
                    validatedInput = validatedInput.copy(
                        useLocation = useLocation.copy(showError = false),
                        zip = zip.copy(showError = false),
                        radius = radiusField.copy(error = null),
                        keyword = keywordField.copy(showError = false)
                    )
                } else {
                    // Errors are applied in insertion order. With both present, the invalid-zip
                    // rule runs last, so the zip flag ends up reflecting only zip validity.
                    for (error in errors) {
                        when (error as PersonalizedFeedInput.ValidationError) {
                            PersonalizedFeedInput.ValidationError.ERROR_REQUIRED_MISSING -> {
                                validatedInput = validatedInput.copy(
                                    useLocation = useLocation.copy(showError = !useLocation.isValid()),
                                    zip = zip.copy(showError = !zip.isValid()),
                                    radius = radiusField.copy(error = null),
                                    keyword = keywordField.copy(showError = !keywordField.isValid())
                                )
                            }
                            PersonalizedFeedInput.ValidationError.ERROR_INVALID_ZIP -> {
                                validatedInput = validatedInput.copy(
                                    zip = zip.copy(showError = !BlankChecks.isValidZip(zip.value))
                                )
                            }
                        }
                    }
                }
                // Message ids follow the same order as the errors.
                val messageIds = ArrayList<Int>()
                for (error in errors) {
                    when (error as PersonalizedFeedInput.ValidationError) {
                        PersonalizedFeedInput.ValidationError.ERROR_REQUIRED_MISSING -> messageIds.add(2131952814)
                        PersonalizedFeedInput.ValidationError.ERROR_INVALID_ZIP -> messageIds.add(2131952813)
                    }
                }
                // On any error the validated input is shown with its messages and nothing reloads.
                if (messageIds.isNotEmpty()) {
                    FeedStateUpdates.showValidationErrors(mutableState, validatedInput, false, messageIds, null, 2097141)
                    return
                }
                FeedStateUpdates.update(
                    mutableState, validatedInput, false, null, null, null, false, 0, null, null, null, null, false,
                    false, null, null, 1048572
                )
                val previousJob = loadJob
                loadJob = viewModelScope.launch {
                    // Joining lets the cancelled load run its finally block and clear
                    // isLoadingPage first; otherwise the new loadNextPage would return at its
                    // guard. The list is emptied after the join so the old load cannot append to
                    // it.
                    previousJob?.cancelAndJoin()
                    feedListings.value = emptyList()
                    loadNextPage(false)
                }
            }
            CancelFilters -> {
                val value = state.value
                // Writes the current input back unchanged while the same trailing argument as a
                // successful apply is passed.
                FeedStateUpdates.update(
                    mutableState, value.input, false, null, null, null, false, 0, null, null, null,
                    null, false, false, null, null, 1048572
                )
            }
            Refresh -> {
                val previousJob = loadJob
                // Refresh keeps feedListings, so listings already held are filtered out as
                // duplicates. The shuffle only takes effect when the page in state is 0.
                loadJob = viewModelScope.launch {
                    previousJob?.cancelAndJoin()
                    loadNextPage(true)
                }
            }
            ExpandRadius -> {
                viewModelScope.launch {
                    expandSearchRadius()
                }
            }
            is DismissPrompt -> {
                val prompt = action.prompt
                // indexOf uses equality; if the prompt is not found, the list is unchanged but is
                // still written to state and saved.
                val dismissed = prompt.copy(isVisible = false)
                val prompts = mutableState.value.prompts.toMutableList()
                val index = prompts.indexOf(prompt)
                if (index != -1) {
                    prompts[index] = dismissed
                }
                FeedStateUpdates.update(
                    mutableState, null, false, null, prompts, null, false, 0, null, null, null, null, false, false,
                    null, null, 1048559
                )
                // AllPromptsDismissed is published whenever no prompt remains visible, including
                // an empty list.
                if (prompts.none { it.isVisible }) {
                    appEvents.publish(AllPromptsDismissed)
                }
                viewModelScope.launch {
                    configProvider.savePrompts(prompts, prompt)
                }
            }
            is PromptClicked -> {
                val prompt = action.prompt
                viewModelScope.launch {
                    configProvider.markPromptClicked(prompt.id)
                }
                appEvents.publish(PromptClickedEvent(prompt, promptPosition))
                // The destination depends on the declaration order of the prompt type enum, so
                // reordering its entries changes where each prompt leads. Any ordinal above 3 goes
                // to profile information.
                val destination = when (prompt.type.ordinal) {
                    0 -> FeedDestination.Login
                    1 -> FeedDestination.MyListings
                    2 -> FeedDestination.Inbox
                    3 -> FeedDestination.DeviceNotificationSettings
                    else -> FeedDestination.ProfileInformation
                }
                FeedStateUpdates.navigate(
                    mutableState, null, false, null, destination, prompt.link, prompt.vertical, 6553599
                )
                viewModelScope.launch {
                    resourceProvider.onPromptOpened(prompt.id)
                }
            }
            ClearFilters -> {
                // Stored search preferences are cleared before the input resets to defaults, and
                // then the feed reloads the same way as a successful apply.
                userData.clearSearchPreferences()
                val input = PersonalizedFeedInput()
                FeedStateUpdates.update(
                    mutableState, input, false, emptyList(), null, null, false, -1, null, null, null, emptyList(),
                    false, false, null, null, 1012784
                )
                val previousJob = loadJob
                loadJob = viewModelScope.launch {
                    previousJob?.cancelAndJoin()
                    feedListings.value = emptyList()
                    loadNextPage(false)
                }
            }
            ApplySavedPreferences -> {
                // Routes the saved zip and radius through onAction, so they are written back to
                // preferences as well.
                applySavedPreferences()
            }
            AppBackgrounded -> {
                backgroundedAtMillis = SystemClock.elapsedRealtime()
            }
            AppForegrounded -> {
                // Reload when the app comes back after more than 30 minutes in the background.
                if (backgroundedAtMillis != 0L && SystemClock.elapsedRealtime() - backgroundedAtMillis > 1800000L) {
                    val previousJob = loadJob
                    loadJob = viewModelScope.launch {
                        previousJob?.cancelAndJoin()
                        loadNextPage(false)
                    }
                }
            }
            is ListingShown -> {
                val listing = action.listing
                viewModelScope.launch {
                    // The ad helper is told about every shown listing, including those without
                    // analytics.
                    adHelper.onListingShown(listing.id)
                }
                val analytics = listing.analytics
                if (analytics != null) {
                    // index is -1 when the listing is not among the state items.
                    val index = mutableState.value.items.indexOfFirst { it.listing.id == listing.id }
                    val tracking = mutableState.value.trackingInfo
                    // Gives "algorithm|modelVersion|requestId|variant", or null when no tracking
                    // info is present.
                    val trackingValue = tracking?.let {
                        "${it.algorithm}|${it.modelVersion}|${it.requestId}|${it.variant}"
                    }
                    appEvents.publish(ListingImpressionEvent(analytics, index, screenName, trackingValue))
                }
            }
            is ListingClicked -> {
                val listing = action.listing
                val analytics = listing.analytics
                if (analytics != null) {
                    val index = mutableState.value.items.indexOfFirst { it.listing.id == listing.id }
                    // getOrNull(-1) yields null, so a listing missing from the items falls back to
                    // the tracking algorithm in the first field; when found, its source's
                    // analytics name replaces that field.
                    val source = mutableState.value.items.getOrNull(index)?.source
                    val sourceName = source?.analyticsName
                    val tracking = mutableState.value.trackingInfo
                    val trackingValue = tracking?.let {
                        "${sourceName ?: it.algorithm}|${it.modelVersion}|${it.requestId}|${it.variant}"
                    }
                    appEvents.publish(
                        ListingClickEvent(
                            listing = analytics,
                            position = index,
                            screenName = screenName,
                            tracking = trackingValue
                        )
                    )
                }
            }
        }
    }

    fun isTrending(id: String): Boolean =
        trendingListings.value.any { it.id == id }

    fun applySavedPreferences() {
        val preferences = userData.preferences.value
        // The preferred search zip wins, then the profile zip; empty strings count as absent. The
        // fallback zip is also saved as the preferred zip through ZipEntered.
        val zip = preferences?.preferredSearchZip?.takeIf { it.isNotEmpty() }
            ?: userData.preferences.value?.zip?.takeIf { it.isNotEmpty() }
        if (zip != null) {
            onAction(ZipEntered(zip, false))
        }
        // -1 marks an unset radius. An unset radius, or one that matches no option, falls back to
        // the option at index 3.
        val savedRadius = userData.preferences.value?.preferredSearchRadius?.takeIf { it != -1 }
        val option = if (savedRadius != null) {
            SearchRadii.options.firstOrNull { it.value == savedRadius } ?: SearchRadii.options[3]
        } else {
            SearchRadii.options[3]
        }
        onAction(RadiusSelected(option))
    }

    /**
     * Works from the snapshot in value, so page, input and radius are the ones read at entry even
     * if state changes while the request is suspended.
     */
    suspend fun loadNextPage(shuffle: Boolean) {
        val value = mutableState.value
        if (!value.canLoadMore || isLoadingPage || value.page == value.requestedPage) {
            return
        }
        // A placeholder entry already present in the state items also blocks a new request.
        if (mutableState.value.items.any { it.listing.id == loadingPlaceholder.id }) {
            return
        }
        isLoadingPage = true
        // Shows 24 skeleton entries at the end of feedItems until the finally block clears them.
        placeholderCount.value = 24
        FeedStateUpdates.update(
            mutableState, null, false, null, null, null, false, value.page, null, null, null, null, false, false,
            null, null, 1046271
        )
        try {
            val zip = value.input.zip.value.ifEmpty { null }
            // Without a zip, no radius is sent. A radius of 0 becomes 1 and null stays null; for
            // example, zip present with radius 0 sends 1.
            val previousRadius = if (zip == null) null else value.previousRadius.let { if (it == 0) 1 else it }
            val radius = if (zip == null) null else value.radius.let { if (it == 0) 1 else it }
            val result = withRetry(3) {
                listingSource.getPersonalizedFeed(zip, previousRadius, radius, value.page, shuffle)
            }
            when (result) {
                is ApiFailure -> {
                    FeedStateUpdates.showError(
                        mutableState, result.error.message ?: "Unknown Error", null, false, value.items, null,
                        2095094
                    )
                }
                is ApiSuccess -> {
                    // Only the first page is shuffled, seeded with the current time, so a refresh
                    // of later pages keeps server order.
                    val listings: List<Listing> = if (shuffle && value.page == 0) {
                        result.data.listings.toMutableList().apply {
                            shuffle(Random(System.currentTimeMillis()))
                        }
                    } else {
                        result.data.listings
                    }
                    feedListings.update { current ->
                        val ids = current.mapTo(LinkedHashSet()) { it.id }
                        // ids.add returns false for ids already present, which removes duplicates
                        // against earlier pages and within the new page. With nothing new, the
                        // list is left as it was.
                        val fresh = listings.filter { ids.add(it.id) }
                        if (fresh.isNotEmpty()) current + fresh else current
                    }
                    val allListings = feedListings.value
                    // Trending is awaited inline, so the page load does not finish until the first
                    // trending request returns.
                    if (appData.trendingEnabled && trendingListings.value.isEmpty() && hasMoreTrending) {
                        loadTrending()
                    }
                    // Advances paging to value.page + 1 with the server's hasMore and total and
                    // the accumulated size. Example: page 0 returning 20 new listings gives
                    // FeedPaging(1, hasMore, total, 20).
                    FeedStateUpdates.update(
                        mutableState, null, false, null, null, null, false, value.page, null, null, null, null,
                        false, false,
                        FeedPaging(value.page + 1, result.data.hasMore, result.data.totalCount, allListings.size),
                        null, 784127
                    )
                }
            }
        } finally {
            // Runs on success, failure and cancellation alike, clearing the skeletons and
            // releasing the page guard.
            placeholderCount.value = 0
            isLoadingPage = false
        }
    }
}
