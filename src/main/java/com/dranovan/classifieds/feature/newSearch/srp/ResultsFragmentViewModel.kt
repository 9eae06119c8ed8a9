/*
 * Drives a search results page as a single state machine whose only output is a StateFlow of
 * SrpState subclasses. Each state is rebuilt by copying the shared fields (listings, similar
 * listings, vertical, results form, dialog and sheet flags) from the current value. The init block
 * reads navigation arguments, publishes Initial and launches filter sync, the location label
 * lookup, a login observer and the first load. After that, the UI sends SrpAction values to
 * onAction, which either edits ResultsState at once through updateContent or launches a coroutine
 * for paging, reloading or saving a search. One-shot states such as ValidationError, LoginRequired
 * and OpenListing stay published until the UI answers with EventHandled, which turns them back
 * into Content.
 */
package com.dranovan.classifieds.feature.newSearch.srp

import adslots.AdFormat
import adslots.AdItem
import ads.AdHelper
import ads.AdPlacement
import alerts.SavedSearchAlertsInfoProvider
import analytics.AppEvents
import analytics.EventView
import analytics.ListingClickEvent
import analytics.ListingImpressionsEvent
import analytics.SaveSearchTappedEvent
import analytics.SavedSearchCreatedEvent
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiClient
import apiresult.ApiResult
import apiresult.Failure
import apiresult.Success
import appdata.AppData
import appdata.AppDataImpl
import appholder.AppHolder
import banners.BannerSize
import categories.CategoryLookup
import com.dranovan.classifieds.feature.newSearch.data.models.SearchListingsData
import com.dranovan.classifieds.feature.savedsearches.data.models.SavedSearchResponse
import components.AdTargetingState
import components.FrequencyPickerState
import components.MessageText
import components.RadiusState
import components.TextFieldState
import components.ToggleState
import config.AppConfig
import com.google.firebase.crashlytics.FirebaseCrashlytics
import display.DisplaySettings
import displaydefaults.DisplayDefaults
import displayevents.DisplaySettingsChanged
import events.EventBus
import favorites.FavoriteUtils
import hf.FeatureFlags
import filters.FilterRepository
import filterutils.FilterUtils
import io.realm.RealmList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.dranovan.classifieds.model.CarListing
import listing.GeneralListing
import com.dranovan.classifieds.homescreen.recyclerview.data.Listing
import mf.QueryStoreManager
import localization.Translations
import tracking.CrashLogger as AppLogger
import models.ListingAnalytics
import models.ListingDetails
import models.ListingSummary
import models.LocationFilter
import models.MultiSelectFilter
import models.Price
import models.RangeFilter
import models.ResultItem
import models.ResultItemType
import models.ResultsState
import models.SrpValidationError
import radius.RadiusDefaults
import recommendations.ListingQuery
import remote.RemoteDataSource
import search.SearchRepository
import services.ListingsService
import session.UserSession
import settings.SettingsRepository
import sheets.BottomSheetContent
import srpstate.ChangeLocation
import srpstate.Content
import srpstate.DismissInfoDialog
import srpstate.DismissSaveSearchDialog
import srpstate.EventHandled
import srpstate.FavoriteListing
import srpstate.HideHeader
import srpstate.HideSortSheet
import srpstate.Initial
import srpstate.ListingClicked
import srpstate.ListingsLoaded
import srpstate.LoadMore
import srpstate.LoadingMore
import srpstate.LoginCompleted
import srpstate.LoginRequired
import srpstate.OpenListing
import srpstate.Refresh
import srpstate.ReloadFilters
import srpstate.Retry
import srpstate.SaveSearch
import srpstate.SaveSearchClicked
import srpstate.SaveSearchError
import srpstate.SaveSearchSuccess
import srpstate.SavingSearch
import srpstate.SelectAlertFrequency
import srpstate.SelectRadius
import srpstate.SetAdTargetingEnabled
import srpstate.SetAdTargetingOption
import srpstate.SetEmailAlerts
import srpstate.SetKeyword
import srpstate.SetPushAlerts
import srpstate.SetSavedSearchName
import srpstate.SetViewMode
import srpstate.ShowHeader
import srpstate.ShowSortSheet
import srpstate.SrpAction
import srpstate.SrpState
import srpstate.ValidationError
import targeting.AdTargetingUtils
import taxonomy.FilterOption
import analytics.AnalyticsTracker
import user.UserData
import util.ZipCodeValidator
import com.dranovan.classifieds.model.Vertical
import viewmode.ViewMode

/**
 * Dependencies arrive through the constructor and are used by the names given here, whatever their
 * types suggest. filtersRepository stores display settings and listingsRepository is the event bus
 * that announces changes to them. listingsClient.remote is cast to RemoteDataSource to save
 * searches, and adRequestFactory prefetches for each loaded page. savedStateHandle is read only in
 * init.
 */
class ResultsFragmentViewModel(
    val searchUseCase: SearchRepository,
    val listingsClient: ListingsService,
    val userRepository: SettingsRepository,
    val listingsRepository: EventBus,
    val filtersRepository: SettingsRepository,
    val filterRepository: FilterRepository,
    val httpClient: ApiClient,
    val appPreferences: CategoryLookup,
    val featureFlags: FeatureFlags,
    val analyticsTracker: AnalyticsTracker,
    val userSession: UserSession,
    val recommendationsClient: ApiClient,
    val userData: UserData,
    val appEvents: AppEvents,
    val appConfig: AppConfig,
    val adRequestFactory: ListingsService,
    val adHelper: AdHelper,
    val appData: AppData,
    val queryStoreManager: QueryStoreManager,
    val savedSearchAlertsInfoProvider: SavedSearchAlertsInfoProvider,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Holds the email-alert toggle as it stood when saveSearch last passed validation. It starts
     * false and nothing here resets it.
     */
    var emailAlertsEnabled: Boolean = false

    /**
     * Comes from the saved-state index "vertical" into Vertical.entries. A missing index selects
     * entry 0, and an index past the last entry throws.
     */
    val vertical: Vertical
    /**
     * These two fields are null when the extras are absent. resolveAdUnitId reads them, and they
     * stay fixed for the life of the ViewModel.
     */
    val category: String?
    val subcategory: String?

    val stateFlow: MutableStateFlow<SrpState>

    /**
     * Read-only view of stateFlow for observers. Both flows hold the same value, so code below
     * reads either one.
     */
    val readOnlyState: StateFlow<SrpState>

    /**
     * Setup runs in this order: arguments are read, the state is built and published, and then the
     * coroutines are launched. The keyword is applied synchronously before refresh is launched, so
     * the first search already carries it.
     */
    init {
        val verticalIndex = savedStateHandle.get<Int>("vertical")
        vertical = Vertical.entries[verticalIndex ?: 0]
        val presentedFromSavedSearchExtra = savedStateHandle.get<Boolean>("EXTRA_PRESENTED_FROM_SAVED_SEARCH")
        category = savedStateHandle.get<String>("EXTRA_CATEGORY")
        subcategory = savedStateHandle.get<String>("EXTRA_SUBCATEGORY")
        val keyword = savedStateHandle.get<String>("EXTRA_KEYWORD")
        // The argument is false when the saved-search flag is absent.
        val presentedFromSavedSearch = presentedFromSavedSearchExtra ?: false

        val appComponent = AppHolder.component
        // Offers three alert frequencies with "immediately" preselected. A successful save resets
        // the selection to options.first(), which is this same "immediately" entry.
        val alertFrequency = FrequencyPickerState(
            selected = FilterOption(
                "immediately",
                Translations.get("immediately", appComponent.localeProvider().currentLocale()),
            ),
            options = listOf(
                FilterOption("immediately", Translations.get("immediately", appComponent.localeProvider().currentLocale())),
                FilterOption("daily", Translations.get("daily", appComponent.localeProvider().currentLocale())),
                FilterOption("weekly", Translations.get("weekly", appComponent.localeProvider().currentLocale())),
            ),
        )

        // pageNumber and pageInfo start as null, which means no page has loaded yet. loadNextPage
        // treats a null pageInfo as "more pages may exist" and sends no cursor. Filters start
        // empty until reloadResults fetches them.
        val initialResultsState = ResultsState(
            headerToggle = ToggleState(),
            viewModeToggle = ToggleState(),
            zipField = TextFieldState(),
            locationLabel = TextFieldState(),
            radius = RadiusState(selected = RadiusDefaults.defaultRadius, options = RadiusDefaults.radii),
            keyword = TextFieldState(),
            filters = emptyList(),
            savedSearchName = TextFieldState(isRequired = true),
            emailAlertsToggle = ToggleState(isOn = true),
            pushAlertsToggle = ToggleState(isOn = true),
            alertFrequency = alertFrequency,
            pageNumber = null,
            pageInfo = null,
            isLoading = false,
            showHeader = true,
            adTargeting = AdTargetingState(),
        )

        // These flags are fixed once at construction and copied unchanged into every later state.
        val showAds = adHelper.shouldShowAds(vertical)
        // && binds tighter than ||. The promo therefore shows for General when the general promo
        // is enabled, or for Cars when the cars promo is enabled, and never for other verticals.
        // The cast throws if appData is any other AppData implementation.
        val showVerticalPromo = vertical == Vertical.General && (appData as AppDataImpl).isGeneralPromoEnabled() ||
            vertical == Vertical.Cars && (appData as AppDataImpl).isCarsPromoEnabled()
        val appDataImpl = appData as AppDataImpl
        val showNewBadge = appDataImpl.newBadgeEnabled

        stateFlow = MutableStateFlow(
            Initial(vertical, presentedFromSavedSearch, initialResultsState, showAds, showVerticalPromo, showNewBadge)
        )
        readOnlyState = stateFlow.asStateFlow()

        // This coroutine runs independently of the refresh launched below, and neither one waits
        // for the other.
        viewModelScope.launch {
            syncFiltersIfNeeded()
        }
        // The location label is looked up at startup only when zip lookup is enabled. A later
        // ChangeLocation action performs the lookup without checking this flag.
        if (appDataImpl.isZipLookupEnabled()) {
            viewModelScope.launch {
                updateLocationLabel()
            }
        }
        // Collects for the ViewModel's lifetime and sends LoginCompleted on every emission with a
        // logged-in user. LoginCompleted acts only while the state is LoginRequired, so emissions
        // in other states do nothing.
        viewModelScope.launch {
            userData.state.collect { user ->
                if (user?.isLoggedIn == true) {
                    onAction(LoginCompleted)
                }
            }
        }
        if (keyword != null) {
            onAction(SetKeyword(keyword))
        }
        viewModelScope.launch {
            // saveFilters is false here, so the first load does not persist the filters.
            refresh(false)
        }
    }

    /**
     * Loads the display settings, inserting a defaults-filled DisplaySettings first when none
     * exist, so the update always has a record to work on. It then sets the view mode and
     * broadcasts the updated settings on the event bus.
     */
    private suspend fun applyViewMode(viewMode: ViewMode) {
        var settings = filtersRepository.getSettings()
        if (settings == null) {
            val defaults = RealmList(*DisplayDefaults.items().toTypedArray())
            settings = filtersRepository.insert(DisplaySettings(items = defaults))
        }
        val updated = filtersRepository.update(settings) { it.viewMode = viewMode }
        listingsRepository.send(DisplaySettingsChanged(updated))
    }

    /**
     * Saves the current search and walks the state through SavingSearch to either
     * SaveSearchSuccess or SaveSearchError. Field values are read from the state after
     * SavingSearch is published, and SavingSearch carries the same resultsState, so these are the
     * values the user entered.
     */
    private suspend fun saveSearch() {
        val user = userData.state.value
        // A missing or logged-out user parks SaveSearch as the pending action. LoginCompleted
        // replays it once a logged-in user appears.
        if (user == null || !user.isLoggedIn) {
            requireLogin(SaveSearch)
            return
        }

        val currentResults = readOnlyState.value.resultsState
        val errors = ArrayList<SrpValidationError>()
        // The saved-search name is the only field validated here.
        if (!currentResults.savedSearchName.isValid()) {
            errors.add(SrpValidationError.ERROR_SAVED_SEARCH_REQUIRED_MISSING)
        }
        // Built even when errors is empty. In that case it is simply not used, because the save
        // goes ahead.
        val resultsWithErrors = readOnlyState.value.resultsState.withErrors(errors)

        val errorMessages = ArrayList<Int>()
        // Each error is turned into a message id by its ordinal, and only ordinal 1 yields one. An
        // error that yields no message leaves errorMessages empty, and the save continues.
        for (error in errors) {
            // raw string resource id for the error message
            if (error.ordinal == 1) {
                errorMessages.add(2131952814)
            }
        }
        // Publishes ValidationError with the fields marked and stops before any network call.
        // EventHandled later turns this into Content and keeps the marked fields.
        if (errorMessages.isNotEmpty()) {
            showValidationErrors(errorMessages, resultsWithErrors)
            return
        }

        // SavingSearch copies every shared field unchanged, so the list and the dialog stay as
        // they were while the request runs.
        stateFlow.update {
            with(it) {
                SavingSearch(
                    listings, similarListings, vertical, presentedFromSavedSearch, resultsState, showInfoDialog,
                    bottomSheet, showSaveSearchDialog, showSortSheet, showVerticalPromo, showNewBadge,
                )
            }
        }

        emailAlertsEnabled = stateFlow.value.resultsState.emailAlertsToggle.isOn
        val nameField = stateFlow.value.resultsState.savedSearchName
        val pushAlertsToggle = stateFlow.value.resultsState.pushAlertsToggle
        val frequency = stateFlow.value.resultsState.alertFrequency.selected.value
        val filters = stateFlow.value.resultsState.filters
        val keywordField = stateFlow.value.resultsState.keyword
        // The request runs on the data source's own dispatcher. The cast throws if remote is any
        // other implementation.
        val dataSource = listingsClient.remote as RemoteDataSource
        val result = withContext(dataSource.dispatcher) {
            dataSource.saveSearch(nameField.text, pushAlertsToggle.isOn, frequency, filters, keywordField.text, vertical)
        }

        when (result) {
            is Failure -> {
                // A failure with a null message produces an empty MessageText, and the form keeps
                // its entered values so the user can try again.
                val error = MessageText(result.error.message ?: "")
                val current = stateFlow.value
                stateFlow.update {
                    SaveSearchError(
                        current.listings, current.similarListings, current.vertical, current.presentedFromSavedSearch,
                        current.resultsState, current.showInfoDialog, current.bottomSheet,
                        current.showSaveSearchDialog, current.showSortSheet, current.showVerticalPromo,
                        current.showNewBadge, error,
                    )
                }
            }

            is Success -> {
                // Runs only on success. It tracks the created search, resets the form, publishes
                // SaveSearchSuccess and then tells the alerts provider the new id.
                val savedNameField = stateFlow.value.resultsState.savedSearchName
                // Vehicle verticals label their categories by "make" and "model", while other
                // verticals use "category" and "subCategory". For example, Cars reads the selected
                // make labels into categories.
                val categoryKey = if (vertical.isVehicle()) "make" else "category"
                // When no option is selected for the key, the event receives an empty list instead
                // of null.
                val categories = FilterUtils.selectedOptions(categoryKey, stateFlow.value.resultsState.filters)
                    ?.map { it.label } ?: emptyList()
                val subcategoryKey = if (vertical.isVehicle()) "model" else "subCategory"
                val subcategories = FilterUtils.selectedOptions(subcategoryKey, stateFlow.value.resultsState.filters)
                    ?.map { it.label } ?: emptyList()
                appEvents.track(
                    SavedSearchCreatedEvent(vertical, savedNameField.text, EventView.SRP, categories, subcategories)
                )

                val resultsState = stateFlow.value.resultsState
                // Returns the dialog form to its starting values: an empty name, both alert
                // toggles on and the first frequency option, so the next dialog opens clean.
                val updatedResults = resultsState.copy(
                    savedSearchName = resultsState.savedSearchName.copy(text = ""),
                    emailAlertsToggle = resultsState.emailAlertsToggle.copy(isOn = true),
                    pushAlertsToggle = resultsState.pushAlertsToggle.copy(isOn = true),
                    alertFrequency = resultsState.alertFrequency.copy(
                        selected = readOnlyState.value.resultsState.alertFrequency.options.first()
                    ),
                )
                val current = stateFlow.value
                stateFlow.update {
                    SaveSearchSuccess(
                        current.listings, current.similarListings, current.vertical, current.presentedFromSavedSearch,
                        updatedResults, current.showInfoDialog, current.bottomSheet, current.showSortSheet,
                        current.showVerticalPromo, current.showNewBadge,
                    )
                }

                // The cast throws unless the success payload is a SavedSearchResponse. A null data
                // or saveSavedSearch skips the notification silently.
                val data = (result.data as SavedSearchResponse).data
                if (data != null) {
                    val saveSavedSearch = data.saveSavedSearch
                    if (saveSavedSearch != null) {
                        val id = saveSavedSearch.id
                        // Launched separately, so saveSearch returns without waiting for the
                        // alerts provider.
                        viewModelScope.launch {
                            savedSearchAlertsInfoProvider.onSavedSearchCreated(id)
                        }
                    }
                }
            }
        }
    }

    /**
     * Flips the favorite flag on the matching item in both the main and similar lists and
     * publishes Content. This method makes no request and only changes the in-memory lists.
     */
    private fun updateFavoriteStatus(listingId: String, isFavorite: Boolean) {
        updateContent(
            listings = FavoriteUtils.update(listingId, isFavorite, stateFlow.value.listings),
            similarListings = FavoriteUtils.update(listingId, isFavorite, stateFlow.value.similarListings),
            resultsState = stateFlow.value.resultsState.copy(),
        )
    }

    /**
     * Publishes Content. Each argument defaults to the current state value, which is evaluated at
     * call time, so callers pass only what changes. The fixed fields are always carried over.
     * Because the result is Content, any pending one-shot state such as LoginRequired or
     * OpenListing is replaced.
     */
    private fun updateContent(
        listings: List<ResultItem> = stateFlow.value.listings,
        similarListings: List<ResultItem> = stateFlow.value.similarListings,
        resultsState: ResultsState = stateFlow.value.resultsState,
        showInfoDialog: Boolean = stateFlow.value.showInfoDialog,
        bottomSheet: BottomSheetContent = stateFlow.value.bottomSheet,
        showSaveSearchDialog: Boolean = stateFlow.value.showSaveSearchDialog,
        showSortSheet: Boolean = stateFlow.value.showSortSheet,
    ) {
        val vertical = stateFlow.value.vertical
        val presentedFromSavedSearch = stateFlow.value.presentedFromSavedSearch
        val showVerticalPromo = stateFlow.value.showVerticalPromo
        val showNewBadge = stateFlow.value.showNewBadge
        stateFlow.update {
            Content(
                listings, similarListings, vertical, presentedFromSavedSearch, resultsState, showInfoDialog,
                bottomSheet, showSaveSearchDialog, showSortSheet, showVerticalPromo, showNewBadge,
            )
        }
    }

    /**
     * Publishes ListingsLoaded, with the unspecified lists and results state defaulting to the
     * current values. loadNextPage and loadSimilarListings rely on this: each replaces one list
     * and the other is kept.
     */
    private fun setListings(
        listings: List<ResultItem> = stateFlow.value.listings,
        similarListings: List<ResultItem> = stateFlow.value.similarListings,
        resultsState: ResultsState = stateFlow.value.resultsState,
    ) {
        val current = stateFlow.value
        stateFlow.update {
            ListingsLoaded(
                listings, similarListings, current.vertical, current.presentedFromSavedSearch, resultsState,
                current.showInfoDialog, current.bottomSheet, current.showSaveSearchDialog, current.showSortSheet,
                current.showVerticalPromo, current.showNewBadge,
            )
        }
    }

    /**
     * Publishes LoginRequired carrying the action to replay. The LoginCompleted branch of onAction
     * reads pendingAction back out of this state.
     */
    private fun requireLogin(pendingAction: SrpAction) {
        val current = stateFlow.value
        stateFlow.update {
            LoginRequired(
                current.listings, current.similarListings, current.vertical, current.presentedFromSavedSearch,
                current.resultsState, current.showInfoDialog, current.bottomSheet, current.showSaveSearchDialog,
                current.showSortSheet, current.showVerticalPromo, current.showNewBadge, pendingAction,
            )
        }
    }

    /**
     * Publishes LoadingMore with the given items. This state is also the flag that loadNextPage
     * checks to reject overlapping non-forced loads.
     */
    private fun showLoadingMore(items: List<ResultItem>, resultsState: ResultsState) {
        val current = stateFlow.value
        stateFlow.update {
            LoadingMore(
                items, current.similarListings, current.vertical, current.presentedFromSavedSearch, resultsState,
                current.showInfoDialog, current.bottomSheet, current.showSaveSearchDialog, current.showSortSheet,
                current.showVerticalPromo, current.showNewBadge,
            )
        }
    }

    /**
     * Publishes ValidationError with message ids and a results state that already has the field
     * errors marked.
     */
    private fun showValidationErrors(errors: List<Int>, resultsState: ResultsState) {
        val current = stateFlow.value
        stateFlow.update {
            ValidationError(
                current.listings, current.similarListings, current.vertical, current.presentedFromSavedSearch,
                resultsState, errors, current.showInfoDialog, current.bottomSheet, current.showSaveSearchDialog,
                current.showSortSheet, current.showVerticalPromo, current.showNewBadge,
            )
        }
    }

    /**
     * Builds one ad row and inserts it at index, appending it when index equals the list size.
     * adCount is the number of ads of the same format already present, and it is passed to the ad
     * request and the AdItem as this ad's ordinal. For example, the third General banner has
     * adCount 2.
     */
    private suspend fun insertAd(items: MutableList<ResultItem>, index: Int, format: AdFormat) {
        val adCount = items.count { it.type == ResultItemType.AD && it.ad?.format == format }
        val contentUrl = RemoteDataSource(vertical, null, appPreferences).resolveContentUrl()

        val adItem = when (format) {
            // Banners request Standard plus a second size. Only the third General banner (adCount
            // 2) asks for Large, and all other banners ask for Medium. The request height is
            // always the height of the first size, Standard.
            AdFormat.BANNER -> {
                val adUnitId = resolveAdUnitId()
                val sizes = listOf(
                    BannerSize.Standard,
                    if (adCount == 2 && vertical == Vertical.General) BannerSize.Large else BannerSize.Medium,
                )
                val placement = AdPlacement.ResultsInline
                val height = sizes.first().height
                val filters = stateFlow.value.resultsState.filters
                val request = adHelper.loadAd(
                    null, vertical, null, height, placement, null, adCount, contentUrl, adUnitId, filters,
                )
                AdItem(format, adCount, adUnitId, placement, sizes, request, false)
            }

            // Native ads use the spotlight placement, with no sizes and a height of 0.
            AdFormat.NATIVE -> {
                val adUnitId = resolveAdUnitId()
                val placement = AdPlacement.ClassifiedsSpotlight
                val sizes = emptyList<BannerSize>()
                val filters = stateFlow.value.resultsState.filters
                val request = adHelper.loadAd(
                    null, vertical, null, 0, placement, null, adCount, contentUrl, adUnitId, filters,
                )
                AdItem(format, adCount, adUnitId, placement, sizes, request, false)
            }
        }

        val adRow = ResultItem(type = ResultItemType.AD, ad = adItem)
        if (index == items.size) {
            items.add(adRow)
        } else {
            items.add(index, adRow)
        }
    }

    /**
     * Starts over from the first page. It fetches the stored filters, clears the listings and
     * paging fields, syncs the location fields from the filters and then loads. It returns
     * loadNextPage's result.
     */
    private suspend fun reloadResults(): Boolean {
        val filters = searchUseCase.getFilters(vertical)
        updateContent(
            listings = emptyList(),
            resultsState = stateFlow.value.resultsState.copy(filters = filters, pageNumber = null, pageInfo = null),
        )
        applyLocationFilter()
        return loadNextPage(false)
    }

    /**
     * Returns true at once when the state already has filters. Otherwise it logs to Crashlytics,
     * and to AppLogger when that is enabled, asks the repository to sync, and reports whether the
     * sync succeeded.
     */
    private suspend fun syncFiltersIfNeeded(): Boolean {
        if (stateFlow.value.resultsState.filters.isNotEmpty()) {
            return true
        }
        val message = "No filters available for vertical $vertical, syncing them now"
        FirebaseCrashlytics.getInstance().log(message)
        if (AppLogger.enabled) {
            val logger = AppLogger.logger()
            logger.log(3, message, null, emptyMap())
        }
        return when (searchUseCase.syncFilters(vertical)) {
            is Failure -> false
            is Success -> true
        }
    }

    /**
     * Builds the filter list used to choose an ad unit. The category and subcategory extras are
     * resolved to names. When the category resolves, those names are merged into the filters, and
     * when it does not, the subcategory is ignored and the state's filters are used unchanged.
     */
    private suspend fun resolveAdUnitId(): String {
        val category = this.category
        val categoryName = if (category == null) {
            null
        } else {
            appPreferences.findCategory(vertical, category)?.name
        }
        val subcategory = this.subcategory
        val subcategoryName = if (subcategory == null) {
            null
        } else {
            appPreferences.findCategory(vertical, subcategory, isSubcategory = true)?.name
        }
        val filters = if (categoryName != null) {
            FilterUtils.withCategory(categoryName, subcategoryName, stateFlow.value.resultsState.filters)
        } else {
            stateFlow.value.resultsState.filters
        }
        return adHelper.getAdUnitId(vertical, null, null, filters)
    }

    /**
     * Builds a recommendation query from the selected filters, fetches matching listings, turns
     * them into SIMILAR_LISTING rows and publishes them as similarListings. It returns without
     * doing anything when 500 or more rows are already present.
     */
    private suspend fun loadSimilarListings(listings: List<ResultItem>) {
        if (listings.size >= 500) {
            return
        }
        val filters = readOnlyState.value.resultsState.filters

        var hasFilters = false
        var newUsed: String? = null
        var categoryValue: String? = null
        var subCategoryValue: String? = null
        var price: Double? = null
        var mileage: Double? = null
        var body: String? = null
        var make: String? = null
        var model: String? = null
        var trim: String? = null
        var transmission: String? = null
        var liters: String? = null
        var fuel: String? = null
        var drive: String? = null
        var zip: Int? = null

        // Only Cars and General contribute query fields. Any other vertical leaves hasFilters
        // false, so no request is made and the similar list becomes empty.
        when (vertical) {
            Vertical.Cars -> {
                for (group in filters) {
                    for (filter in group.filters) {
                        when (filter.key) {
                            "liters" -> {
                                // Multi-select values are joined with ";". For example, selected
                                // values x and y give "x;y". An empty selection gives "", which
                                // does not set hasFilters.
                                liters = (filter as? MultiSelectFilter)?.selected?.joinToString(";") { it.value }
                                if (!liters.isNullOrEmpty()) hasFilters = true
                            }

                            "transmission" -> {
                                transmission = (filter as? MultiSelectFilter)?.selected?.joinToString(";") { it.value }
                                if (!transmission.isNullOrEmpty()) hasFilters = true
                            }

                            "zip" -> {
                                // A zip that is not numeric becomes null and does not count as a
                                // filter.
                                zip = (filter as? LocationFilter)?.zip?.toIntOrNull()
                                if (zip != null) hasFilters = true
                            }

                            "body" -> {
                                body = (filter as? MultiSelectFilter)?.selected?.joinToString(";") { it.value }
                                if (!body.isNullOrEmpty()) hasFilters = true
                            }

                            "fuel" -> {
                                fuel = (filter as? MultiSelectFilter)?.selected?.joinToString(";") { it.value }
                                if (!fuel.isNullOrEmpty()) hasFilters = true
                            }

                            "make" -> {
                                make = (filter as? MultiSelectFilter)?.selected?.joinToString(";") { it.value }
                                if (!make.isNullOrEmpty()) hasFilters = true
                            }

                            "trim" -> {
                                trim = (filter as? MultiSelectFilter)?.selected?.joinToString(";") { it.value }
                                if (!trim.isNullOrEmpty()) hasFilters = true
                            }

                            "drive" -> {
                                drive = (filter as? MultiSelectFilter)?.selected?.joinToString(";") { it.value }
                                if (!drive.isNullOrEmpty()) hasFilters = true
                            }

                            "model" -> {
                                model = (filter as? MultiSelectFilter)?.selected?.joinToString(";") { it.value }
                                if (!model.isNullOrEmpty()) hasFilters = true
                            }

                            "price" -> {
                                // Uses the midpoint of the range, with missing bounds defaulting
                                // to 0 and 30000. A range of 10000 to 20000 gives 15000, and an
                                // open range gives 15000 too. Price never sets hasFilters by
                                // itself.
                                val maxPrice = (filter as? RangeFilter)?.max ?: 30000.0
                                val minPrice = (filter as? RangeFilter)?.min ?: 0.0
                                price = (maxPrice + minPrice) / 2.0
                            }

                            "mileage" -> {
                                // Only the upper mileage bound is sent.
                                mileage = (filter as? RangeFilter)?.max
                                if (mileage != null) hasFilters = true
                            }

                            "newUsed" -> {
                                newUsed = (filter as? MultiSelectFilter)?.selected?.joinToString(";") { it.value }
                                if (!newUsed.isNullOrEmpty()) hasFilters = true
                            }
                        }
                    }
                }
            }

            Vertical.General -> {
                for (group in filters) {
                    for (filter in group.filters) {
                        when (filter.key) {
                            "zip" -> {
                                zip = (filter as? LocationFilter)?.zip?.toIntOrNull()
                                if (zip != null) hasFilters = true
                            }

                            "category" -> {
                                // Missing or empty selections give "", which leaves hasFilters
                                // unchanged but still sends an empty category value.
                                val selectedCategories = (filter as? MultiSelectFilter)?.selected
                                    ?.joinToString(";") { it.value } ?: ""
                                categoryValue = selectedCategories
                                if (selectedCategories.length > 0) hasFilters = true
                            }

                            "price" -> {
                                // Same midpoint rule as for Cars: the bounds default to 0 and
                                // 30000, and price alone does not enable the query.
                                val maxPrice = (filter as? RangeFilter)?.max ?: 30000.0
                                price = (maxPrice + ((filter as? RangeFilter)?.min ?: 0.0)) / 2.0
                            }

                            "subCategory" -> {
                                val selectedSubCategories = (filter as? MultiSelectFilter)?.selected
                                    ?.joinToString(";") { it.value } ?: ""
                                subCategoryValue = selectedSubCategories
                                if (selectedSubCategories.length > 0) hasFilters = true
                            }
                        }
                    }
                }
            }

            else -> {}
        }

        // A query is built only when at least one filter counted. Otherwise result stays null and
        // no request is sent.
        val query = if (hasFilters) {
            ListingQuery(
                listingId = "0",
                newUsed = newUsed,
                category = categoryValue,
                subCategory = subCategoryValue,
                price = price,
                mileage = mileage,
                body = body,
                make = make,
                model = model,
                trim = trim,
                transmission = transmission,
                liters = liters,
                fuel = fuel,
                drive = drive,
                zip = zip,
            )
        } else {
            null
        }

        // The ids of the rows already shown are sent along with the query, and up to 24
        // recommendations are requested.
        val result: ApiResult? = if (query != null) {
            val listingIds = listings.map { it.listing.id }
            val priceFilter = stateFlow.value.resultsState.filters
                .flatMap { it.filters }
                .firstOrNull { it.key == "price" } as? RangeFilter
            // The tolerance is the half-width of the price range relative to its midpoint. With
            // the defaults 0 and 200000, the midpoint is 100000 and the tolerance is 1.0. With
            // 10000 to 20000, the midpoint is 15000 and the tolerance is 5000 / 15000, about 0.33.
            val maxPrice = priceFilter?.max ?: 200000.0
            val minPrice = priceFilter?.min ?: 0.0
            val midPrice = (maxPrice + minPrice) / 2.0
            val priceTolerance = (midPrice - minPrice) / midPrice
            recommendationsClient.getRecommendations(query, listingIds, 24, true, vertical, priceTolerance)
        } else {
            null
        }

        // The cast assumes the success payload is a list of Listing.
        val recommended: List<Listing> = if (result is Success) {
            @Suppress("UNCHECKED_CAST")
            result.data as List<Listing>
        } else {
            // A failure is logged before falling back to an empty list. A null result, meaning no
            // query was sent, falls back silently.
            if (result is Failure) {
                val message = result.error.message ?: "Error fetching recommended listings"
                FirebaseCrashlytics.getInstance().log(message)
                if (AppLogger.enabled) {
                    val logger = AppLogger.logger()
                    logger.log(3, message, null, emptyMap())
                }
            }
            emptyList()
        }

        // Each recommendation becomes a SIMILAR_LISTING row. GeneralListing and CarListing get
        // full analytics and details, and any other Listing gets only the basic summary fields.
        val similarItems = recommended.map { listing ->
            val type = ResultItemType.SIMILAR_LISTING
            when (listing) {
                is GeneralListing -> {
                    val priceText = listing.getPriceText(false)
                    val categoryName = listing.category?.name
                    val subCategoryName = listing.subCategory?.name
                    val conditionLabel = listing.condition?.label
                    val marketTypeLabel = listing.marketType?.label
                    val sellerType = listing.sellerType
                    val listingId = listing.id
                    val analytics = ListingAnalytics(
                        condition = conditionLabel,
                        sellerType = sellerType,
                        accountType = sellerType,
                        listingId = listingId,
                        price = priceText,
                        marketType = marketTypeLabel,
                        category = categoryName,
                        subCategory = subCategoryName,
                    )
                    val photo = listing.photoUrl
                    val imageUrl = photo ?: ""
                    val thumbnailUrl = photo ?: ""
                    val listingPrice = Price(listing.getPriceText(false) ?: "0", null)
                    val photoCount = listing.photoCount ?: 0
                    val location = listing.city + ", " + listing.state
                    val createdAt = listing.createdAt
                    // createdAt milliseconds become whole seconds, and a missing date gives 0. For
                    // example, 1500000 ms gives 1500.
                    val postedAt = if (createdAt != null) createdAt.time / 1000 else 0L
                    val details = ListingDetails(null, location, postedAt, false)
                    val summary = ListingSummary(
                        listing.id, listing.listingTitle, imageUrl, thumbnailUrl, null, details, listingPrice,
                        listing.isFeatured, listing.isFavorited, photoCount, false, emptyList(), null, analytics,
                    )
                    ResultItem(type = type, listing = summary)
                }

                is CarListing -> {
                    val makeLabel = listing.make?.label
                    val modelLabel = listing.model?.label
                    val trimLabel = listing.trim?.label
                    val year = listing.year
                    // A blank year is sent to analytics as null instead of "".
                    val yearText = if (year != null && year.length > 0) year else null
                    val conditionLabel = listing.condition?.label
                    val analytics = ListingAnalytics(
                        make = makeLabel,
                        model = modelLabel,
                        trim = trimLabel,
                        year = yearText,
                        condition = conditionLabel,
                        sellerType = listing.sellerType,
                        accountType = listing.sellerType,
                        listingId = listing.id,
                        mileage = listing.mileage,
                        vin = listing.vin,
                        bodyStyle = listing.bodyStyle,
                        price = listing.price,
                    )
                    val title = listing.title
                    val photo = listing.photoUrl
                    val imageUrl = photo ?: ""
                    val thumbnailUrl = photo ?: ""
                    val listingPrice = Price(listing.price ?: "0", null)
                    val isFavorited = listing.isFavorited
                    val photoCount = listing.photoCount ?: 0
                    val location = listing.city + ", " + listing.state
                    val mileageText = listing.mileage
                    // Mileage text has its commas removed before parsing, so "12,345" gives 12345.
                    // Text that is not a number gives null.
                    val mileageValue = mileageText?.replace(",", "")?.toIntOrNull()
                    val createdAt = listing.createdAt
                    val postedAt = if (createdAt != null) createdAt.time / 1000 else 0L
                    val details = ListingDetails(mileageValue, location, postedAt, false)
                    val summary = ListingSummary(
                        listing.id, title, imageUrl, thumbnailUrl, null, details, listingPrice,
                        listing.isFeatured, isFavorited, photoCount, false, emptyList(), null, analytics,
                    )
                    ResultItem(type = type, listing = summary)
                }

                else -> {
                    // Rows for other listing types carry no details or analytics and fall back to
                    // "" for images and "0" for the price.
                    val image = listing.imageUrl
                    val thumbnail = listing.imageUrl
                    val priceText = listing.getPriceText(false) ?: "0"
                    val summary = ListingSummary(
                        id = listing.listingId,
                        title = listing.title,
                        imageUrl = image ?: "",
                        thumbnailUrl = thumbnail ?: "",
                        price = Price(priceText, null),
                        isFeatured = listing.isFeatured,
                        isFavorited = listing.isFavorited,
                        photoCount = listing.photoCount ?: 0,
                    )
                    ResultItem(type = type, listing = summary)
                }
            }
        }

        // Similar-listing impressions are always tracked with count 0 and the view "similar
        // listings", even when the list is empty.
        appEvents.track(
            ListingImpressionsEvent(
                listings = similarItems.map { it.listing },
                count = 0,
                view = "similar listings",
                vertical = vertical,
            )
        )
        // Only similarListings is replaced. When called from loadNextPage, the main list is
        // replaced right afterwards, and that later setListings keeps this similar list because
        // its default reads it from state.
        setListings(similarListings = similarItems)
    }

    /**
     * Entry point for UI actions. Form and flag edits update the state synchronously through
     * updateContent, while loading, reloading and saving are launched on viewModelScope.
     * Login-gated actions either run or park themselves in LoginRequired.
     */
    fun onAction(action: SrpAction) {
        val stateFlow = this.stateFlow

        when (action) {
            // The header flags change only the toggle inside ResultsState. The separate showHeader
            // field is left as it is.
            HideHeader -> {
                val current = stateFlow.value.resultsState
                updateContent(
                    resultsState = current.copy(headerToggle = current.headerToggle.copy(isOn = false))
                )
            }

            ShowHeader -> {
                val current = stateFlow.value.resultsState
                updateContent(
                    resultsState = current.copy(headerToggle = current.headerToggle.copy(isOn = true))
                )
            }

            is SelectRadius -> {
                // Writes the new distance into every LocationFilter in every group and selects the
                // radius. No search is started here, so the results change only after a later
                // Refresh or ReloadFilters.
                val radius = action.radius
                val updatedFilters = stateFlow.value.resultsState.filters.map { group ->
                    val groupFilters = group.filters.map { filter ->
                        if (filter is LocationFilter) filter.copy(distance = radius.miles) else filter
                    }
                    group.copy(filters = groupFilters)
                }
                val current = stateFlow.value.resultsState
                updateContent(
                    resultsState = current.copy(
                        radius = current.radius.copy(selected = radius),
                        filters = updatedFilters,
                    )
                )
            }

            is SetViewMode -> {
                // Only the toggle changes here, and the stored display settings are not touched.
                val current = stateFlow.value.resultsState
                updateContent(
                    resultsState = current.copy(viewModeToggle = current.viewModeToggle.copy(isOn = action.enabled))
                )
            }

            is ChangeLocation -> {
                // Looks the label up from the zip field currently in state.
                viewModelScope.launch {
                    updateLocationLabel()
                }
            }

            DismissInfoDialog -> {
                updateContent(showInfoDialog = false)
            }

            is FavoriteListing -> {
                // A logged-in user's favorite is applied locally. Otherwise an equivalent
                // FavoriteListing is parked, so LoginCompleted repeats it with the same listing
                // and flag.
                val user = userData.state.value
                val isFavorite = action.isFavorite
                val listingId = action.listingId
                val listingTitle = action.listingTitle
                val listingPrice = action.listingPrice
                if (user != null && user.isLoggedIn) {
                    viewModelScope.launch {
                        updateFavoriteStatus(listingId, isFavorite)
                    }
                } else {
                    requireLogin(FavoriteListing(listingId, listingTitle, listingPrice, isFavorite))
                }
            }

            is ListingClicked -> {
                // The index counts only listing and similar rows, with main rows first. For
                // example, with listings [L0, AD, L1] and similar [S0], clicking S0 gives index 2.
                // An item not found by equality gives -1.
                val listings = stateFlow.value.listings
                val combined = listings + stateFlow.value.similarListings
                val clickable = combined.filter { item ->
                    item.type == ResultItemType.LISTING || item.type == ResultItemType.SIMILAR_LISTING
                }
                val item = action.item
                val index = clickable.indexOf(item)
                val view = if (item.type == ResultItemType.SIMILAR_LISTING) "similar listings" else "srp"
                appEvents.track(
                    ListingClickEvent(listing = item.listing, index = index, view = view, vertical = vertical)
                )

                // OpenListing carries the index, and it remains published until EventHandled.
                val current = stateFlow.value
                stateFlow.update {
                    OpenListing(
                        current.listings, current.similarListings, current.vertical, current.presentedFromSavedSearch,
                        current.resultsState, current.showInfoDialog, current.bottomSheet,
                        current.showSaveSearchDialog, current.showSortSheet, current.showVerticalPromo,
                        current.showNewBadge, index,
                    )
                }
            }

            LoadMore -> {
                // Non-forced, so this is ignored while a load is already in progress.
                viewModelScope.launch {
                    loadNextPage(false)
                }
            }

            Refresh -> {
                // Persists the current filters before reloading. It is the only path that calls
                // refresh with true.
                viewModelScope.launch {
                    refresh(true)
                }
            }

            is SetKeyword -> {
                val current = stateFlow.value.resultsState
                updateContent(
                    resultsState = current.copy(keyword = current.keyword.copy(text = action.keyword))
                )
            }

            // Rereads the stored filters and reloads without saving the state's filters first.
            ReloadFilters -> {
                viewModelScope.launch {
                    reloadResults()
                }
            }

            EventHandled -> {
                // One-shot states are turned back into Content with their lists and results state.
                // ValidationError's marked fields therefore survive. Any other state is
                // republished as is, and since StateFlow ignores an equal value, that changes
                // nothing.
                val value = readOnlyState.value
                if (value is ValidationError || value is LoginRequired || value is OpenListing ||
                    value is SaveSearchSuccess || value is SaveSearchError
                ) {
                    updateContent(
                        listings = value.listings,
                        resultsState = value.resultsState,
                        showInfoDialog = value.showInfoDialog,
                        bottomSheet = stateFlow.value.bottomSheet,
                    )
                } else {
                    stateFlow.update { value }
                }
            }

            LoginCompleted -> {
                val value = stateFlow.value
                // Replays the parked action. The replayed action checks the login again, and
                // LoginRequired stays published until that action replaces the state.
                if (value is LoginRequired) {
                    // run the action that was waiting for the login
                    onAction(value.pendingAction)
                }
            }

            is Retry -> {
                // Forced, so it passes the LoadingMore guard that would otherwise reject it.
                viewModelScope.launch {
                    loadNextPage(true)
                }
            }

            DismissSaveSearchDialog -> {
                updateContent(showSaveSearchDialog = false)
            }

            SaveSearchClicked -> {
                val user = userData.state.value
                // A logged-in tap is tracked and opens the dialog, while a logged-out tap is
                // parked and replayed after login.
                if (user != null && user.isLoggedIn) {
                    appEvents.track(SaveSearchTappedEvent(vertical, EventView.SRP))
                    updateContent(showSaveSearchDialog = true)
                } else {
                    requireLogin(SaveSearchClicked)
                }
            }

            is SelectAlertFrequency -> {
                val current = stateFlow.value.resultsState
                updateContent(
                    resultsState = current.copy(alertFrequency = current.alertFrequency.copy(selected = action.option))
                )
            }

            is SetSavedSearchName -> {
                val nameField = stateFlow.value.resultsState.savedSearchName
                val name = action.name
                // Identical text publishes nothing. New text also clears the field's error mark.
                if (nameField.text != name) {
                    val current = stateFlow.value.resultsState
                    updateContent(
                        resultsState = current.copy(
                            savedSearchName = current.savedSearchName.copy(text = name, hasError = false)
                        )
                    )
                }
            }

            // Validation and the login check happen inside saveSearch, not here.
            SaveSearch -> {
                viewModelScope.launch {
                    saveSearch()
                }
            }

            is SetEmailAlerts -> {
                val current = stateFlow.value.resultsState
                updateContent(
                    resultsState = current.copy(
                        emailAlertsToggle = current.emailAlertsToggle.copy(isOn = action.enabled)
                    )
                )
            }

            is SetPushAlerts -> {
                val current = stateFlow.value.resultsState
                updateContent(
                    resultsState = current.copy(
                        pushAlertsToggle = current.pushAlertsToggle.copy(isOn = action.enabled)
                    )
                )
            }

            HideSortSheet -> {
                updateContent(showSortSheet = false)
            }

            ShowSortSheet -> {
                updateContent(showSortSheet = true)
            }

            is SetAdTargetingEnabled -> {
                // Rebuilds AdTargetingState from the modified settings alone.
                val currentResults = stateFlow.value.resultsState
                val settings = currentResults.adTargeting.settings.copy(enabled = action.enabled)
                updateContent(
                    resultsState = currentResults.copy(adTargeting = AdTargetingState(settings))
                )
            }

            is SetAdTargetingOption -> {
                // The key and value are merged into the option list by AdTargetingUtils, and the
                // rest of the settings are kept.
                val currentResults = stateFlow.value.resultsState
                val key = action.key
                val settings = currentResults.adTargeting.settings
                val updatedSettings = settings.copy(
                    options = AdTargetingUtils.updateOption(key, settings.options, action.value)
                )
                updateContent(
                    resultsState = currentResults.copy(adTargeting = AdTargetingState(updatedSettings))
                )
            }
        }
    }

    /**
     * Puts a banner after every interval rows, starting past the last banner already present, so
     * each new page extends the existing pattern. For example, with interval 12 and 30 rows and no
     * banners, banners go in at 12 and 25, and the loop stops at 38.
     */
    private suspend fun insertBannerAds(items: MutableList<ResultItem>, interval: Int) {
        val lastBannerIndex = items.indexOfLast { item ->
            item.type == ResultItemType.AD && item.ad?.format == AdFormat.BANNER
        }.takeIf { it >= 0 }
        var index = if (lastBannerIndex != null) interval + 1 + lastBannerIndex else interval
        while (index < items.size) {
            insertAd(items, index, AdFormat.BANNER)
            index += interval + 1
        }
    }

    /**
     * Alternates banner and native ads. A banner is followed by 4 rows before the next ad, and a
     * native ad by 10 rows. With no earlier ad, the first one is a banner at 8. For example, 20
     * rows get a banner at 8 and a native ad at 13, and then 24 exceeds the size. A later page
     * continues from the last ad, with its format choosing the gap and the next format.
     */
    private suspend fun insertMixedAds(items: MutableList<ResultItem>) {
        val lastAdIndex = items.indexOfLast { it.type == ResultItemType.AD }.takeIf { it >= 0 }
        val lastAd = lastAdIndex ?: 0
        var format: AdFormat? = items.getOrNull(lastAd)?.ad?.format
        val bannerInterval = 4
        val nativeInterval = 10
        val firstAdPosition = 8
        // banner and native ads alternate, each followed by its own gap
        var index = if (lastAd == 0) {
            firstAdPosition
        } else {
            (if (format == AdFormat.BANNER) bannerInterval + 1 else nativeInterval + 1) + lastAd
        }
        // Uses <= so that an ad can be appended at the very end of the list.
        while (index <= items.size) {
            format = if (format == AdFormat.BANNER) AdFormat.NATIVE else AdFormat.BANNER
            insertAd(items, index, format)
            index += if (format == AdFormat.BANNER) bannerInterval + 1 else nativeInterval + 1
        }
    }

    /**
     * Loads one page and appends it. It returns false when it does nothing: either no next page
     * exists, in which case similar listings may load, or a non-forced load is already running.
     * Otherwise it returns true, including after a failure.
     */
    private suspend fun loadNextPage(force: Boolean): Boolean {
        val currentPageInfo = stateFlow.value.resultsState.pageInfo
        if (currentPageInfo != null && !currentPageInfo.hasNextPage) {
            val appDataImpl = appData as AppDataImpl
            if (appDataImpl.similarListingsEnabled) {
                loadSimilarListings(stateFlow.value.listings)
            }
            return false
        }
        if (stateFlow.value is LoadingMore && !force) {
            return false
        }

        // The value returned by a_2.S sets both the number of placeholder rows and the size
        // requested from search.
        val pageSize = android.support.v4.media.session.a_2.S(
            vertical,
            stateFlow.value.resultsState.pageInfo?.endCursor,
            appData,
        )
        val currentListings = stateFlow.value.listings
        // Placeholder LOADING rows are appended to the current list so the UI shows progress. They
        // are removed again before the real rows are appended.
        val loadingItems = List(pageSize) { index ->
            ResultItem(type = ResultItemType.LOADING, loadingIndex = index)
        }
        showLoadingMore(
            currentListings + loadingItems,
            stateFlow.value.resultsState.copy(filters = stateFlow.value.resultsState.filters),
        )

        val filters = stateFlow.value.resultsState.filters
        val endCursor = stateFlow.value.resultsState.pageInfo?.endCursor
        val keywordField = stateFlow.value.resultsState.keyword
        val result = searchUseCase.search(pageSize, filters, endCursor, keywordField.text, vertical, null)

        // A failure clears the whole main list and isLoading, and it does not advance the page or
        // cursor.
        if (result is Failure) {
            setListings(
                listings = emptyList(),
                resultsState = stateFlow.value.resultsState.copy(isLoading = false),
            )
            return true
        }

        // The page is converted twice: one list is handed to the prefetcher and a second is
        // appended to the results.
        val data = (result as Success).data as SearchListingsData
        val prefetchItems = data.toSrpListItems(vertical, appConfig)
        adRequestFactory.prefetch(vertical, prefetchItems)

        val newItems = data.toSrpListItems(vertical, appConfig)
        // Strips the trailing placeholders added above, so only the real rows from earlier pages
        // remain.
        val existing = stateFlow.value.listings.dropLastWhile { it.type == ResultItemType.LOADING }
        val combined = (existing + newItems).toMutableList()
        // Ads are inserted only when a_2.Z returns true for this vertical. General gets the mixed
        // pattern, and every other vertical gets a banner every 12 rows.
        if (android.support.v4.media.session.a_2.Z(vertical)) {
            if (vertical == Vertical.General) {
                insertMixedAds(combined)
            } else {
                insertBannerAds(combined, 12)
            }
        }

        val summaries = newItems.map { it.listing }
        // Counts LISTING rows still in state, which excludes the placeholders. This is the number
        // shown before this page.
        val listingCount = stateFlow.value.listings.count { it.type == ResultItemType.LISTING }
        appEvents.track(
            ListingImpressionsEvent(listings = summaries, count = listingCount, view = "srp", vertical = vertical)
        )

        // A null page number starts at -1, so the first loaded page becomes 0.
        var pageNumber = stateFlow.value.resultsState.pageNumber ?: -1
        // When everything loaded fits in one page, for example 15 rows against a page size of 20,
        // similar listings are fetched now instead of waiting for a further load.
        if (combined.isEmpty() || combined.size <= pageSize) {
            val appDataImpl = appData as AppDataImpl
            if (appDataImpl.similarListingsEnabled) {
                loadSimilarListings(combined)
            }
        }

        val resultsState = stateFlow.value.resultsState
        // The new pageInfo supplies the cursor and hasNextPage for the next call.
        val pageInfo = data.pageInfo
        pageNumber++
        setListings(
            listings = combined,
            resultsState = resultsState.copy(pageNumber = pageNumber, pageInfo = pageInfo, isLoading = false),
        )
        return true
    }

    /**
     * Sets isLoading, optionally persists the filters and reloads. A successful load clears
     * isLoading itself. When reloadResults returns false, which comes from one of loadNextPage's
     * early returns, nothing else would clear it, so it is cleared here.
     */
    private suspend fun refresh(saveFilters: Boolean) {
        updateContent(resultsState = stateFlow.value.resultsState.copy(isLoading = true))
        if (saveFilters) {
            searchUseCase.saveFilters(vertical, stateFlow.value.resultsState.filters)
        }
        val loaded = reloadResults()
        if (!loaded) {
            updateContent(resultsState = stateFlow.value.resultsState.copy(isLoading = false))
        }
    }

    private suspend fun updateLocationLabel() {
        val zipField = stateFlow.value.resultsState.zipField
        // The lookup runs on the client's dispatcher. When both city and state come back empty,
        // the label falls back to the zip text read again from state. Otherwise it reads "city,
        // state".
        val location = withContext(httpClient.dispatcher) {
            httpClient.lookupZip(zipField.text)
        }
        val label = if (location.state.length == 0 && location.city.length == 0) {
            stateFlow.value.resultsState.zipField.text
        } else {
            location.city + ", " + location.state
        }
        val current = stateFlow.value.resultsState
        updateContent(
            resultsState = current.copy(locationLabel = current.locationLabel.copy(text = label))
        )
    }

    /**
     * Copies the zip and radius found in LocationFilters into the form fields. A filter zip is
     * adopted only when it is empty or valid, and its distance maps to the radius option with the
     * same miles or keeps the current one. changed is reassigned for each LocationFilter, so the
     * last one decides whether anything is written.
     */
    private suspend fun applyLocationFilter() {
        val zipField = stateFlow.value.resultsState.zipField
        val radius = stateFlow.value.resultsState.radius
        var zip = zipField.text
        var selectedRadius = radius.selected
        var changed = false
        stateFlow.value.resultsState.filters.forEach { group ->
            group.filters.forEach { filter ->
                if (filter is LocationFilter) {
                    val matchingRadius = stateFlow.value.resultsState.radius.options
                        .firstOrNull { it.miles == filter.distance } ?: selectedRadius
                    changed = !(zip == filter.zip && selectedRadius.miles == matchingRadius.miles)
                    val filterZip = filter.zip
                    if (filterZip.length == 0 || ZipCodeValidator.isValid(filterZip)) {
                        zip = filterZip
                        selectedRadius = matchingRadius
                    }
                }
            }
        }
        // Writes the fields and then refreshes the location label for the new zip.
        if (changed) {
            val current = stateFlow.value.resultsState
            updateContent(
                resultsState = current.copy(
                    zipField = current.zipField.copy(text = zip),
                    radius = current.radius.copy(selected = selectedRadius),
                )
            )
            updateLocationLabel()
        }
    }
}
