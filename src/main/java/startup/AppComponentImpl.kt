/*
 * Builds the app's object graph by hand. Most shared objects are created on their first get()
 * through the single helper or a Kotlin lazy and are then kept for the life of this component.
 * Many provide functions instead construct a new object on every call. UserData, apiClient and
 * cacheStore feed most repositories, so a single get() can build a chain of other objects. The
 * worker providers give WorkManager creators that put workers together on demand. Construction
 * also stores the app's resources in a companion field for code that has no Context.
 */
package startup

import Ge.AppConfigStore
import account.AccountService
import ads.AdHelper
import analytics.AnalyticsTracker
import analytics.CommerceAnalytics
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import androidx.collection.LruCache
import appdata.AppData
import appdata.AppDataImpl
import bannerrepo.CustomBannerRepository
import cache.CacheStore
import callbacks.AccountVerificationCallback
import catalog.CAR_TYPES_KEY
import catalog.CarTypeRepository
import dao.ListingDao
import events.AppEventSink
import datarepo.DataRepository
import messaging.MessagesClientProvider
import savedsearch.SavedSearchRepository
import repository.ListingDataSource
import repository.PalRepositoryImpl
import contact.ContactMethodRepository
import member.MemberRepository
import rates.DefaultInterestRatesRepository
import search.SrpRepository
import ui.MyListingsRepository
import catalog.CatalogLookup
import catalog.CategoryRepository
import catalog.OptionRepository
import categories.GetCategories
import category.GetCategory
import com.dranovan.classifieds.R
import com.dranovan.classifieds.workers.DraftListingSyncWorker
import com.dranovan.classifieds.workers.StackedMessageWorker
import com.dranovan.classifieds.workers.SyncWorker
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import config.ConfigHelper
import content.ContentManager
import graph.ServiceGraph
import helpers.DataHelper
import hf.FeatureFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import listing.ListingStore
import media.MediaProvider
import messages.MessagesLifecycleManager
import messages.MessagesRepository
import messages.StackedMessageRepository
import network.ApiClient
import option.GetOption
import options.OptionsRepository
import pal.PalRepository
import payments.CarPaymentCalcRepository
import preferences.UserPreferencesDao
import preferences.UserPreferencesRepository
import session.UserSession
import stacked.AppWorkStackedMessageManager
import sync.AppWorkSyncManager
import tracking.BrazeManager
import user.UserData
import work.WorkerCreator
import javax.inject.Provider
import com.dranovan.classifieds.feature.sharedlogin.SharedLoginContentProvider
import com.dranovan.classifieds.model.AccountManager
import dagger.hilt.internal.GeneratedComponent

/** The context the app's graph is built from. */
class ContextModule(val context: Context)

/**
 * The app's dependency graph, written out by hand: each xxxProvider hands out one object kept for
 * the life of the process, each provideXxx() builds or returns one. The Application builds it
 * through Hilt's ApplicationComponentManager; activities reach it through their ActivityComponent.
 */
class AppComponentImpl(val contextModule: ContextModule) : GeneratedComponent,
    SharedLoginContentProvider.ContentProviderEntryPoint {
    /**
     * Read through contextModule on every use; every provider below that needs a context takes it
     * from here.
     */
    private val context: Context get() = contextModule.context

    /**
     * Runs during construction, so provideResources returns the app's resources once any component
     * exists. The field is shared by all instances, and the last component built sets it.
     */
    init {
        appResources = context.resources
    }

    /**
     * The SupervisorJob keeps one failing child from cancelling the others. Launches run on
     * Dispatchers.Default unless they say otherwise.
     */
    val applicationScopeProvider: Provider<CoroutineScope> =
        single { CoroutineScope(SupervisorJob() + Dispatchers.Default) }
    val analyticsProvider: Provider<FirebaseAnalytics> = single { FirebaseAnalytics.getInstance(context) }
    val analyticsTrackerProvider: Provider<AnalyticsTracker> = single { AnalyticsTracker(analyticsProvider.get()) }
    /**
     * The config store is built over the analytics tracker. appConfigStoreProvider and
     * appConfigStore return this same provider, so all three names give one instance.
     */
    val trackingConfigProvider: Provider<AppConfigStore> = single { AppConfigStore(analyticsTrackerProvider.get()) }
    val appConfigStoreProvider: Provider<AppConfigStore> get() = trackingConfigProvider
    val commerceAnalyticsProvider: Provider<CommerceAnalytics> = single { CommerceAnalytics() }
    /**
     * Every piece of user-bound state shares this one UserData: the session, app data, feature
     * flags, messages and several repositories.
     */
    val userDataProvider: Provider<UserData> = single { UserData(context, analyticsTrackerProvider.get()) }
    val userSessionProvider: Provider<UserSession> = single { UserSession(userDataProvider.get()) }
    /**
     * Capped at 64 entries, because LruCache counts each entry as one unless sizeOf is overridden.
     * provideSessionCache returns this same cache.
     */
    val identityStoreProvider: Provider<LruCache<String, Any>> = single { LruCache<String, Any>(64) }
    val appDataProvider: Provider<AppData> = single { AppDataImpl(context, userDataProvider.get()) }
    val featureFlagsProvider: Provider<FeatureFlags> = single { FeatureFlags(userDataProvider.get()) }
    /**
     * The lambda runs only on the first get(), after construction, so it can use the lazy
     * apiClient declared further down.
     */
    val palRepositoryProvider: Provider<PalRepository> =
        single { PalRepositoryImpl(ListingDataSource(apiClient)) }
    val listingStoreProvider: Provider<ListingStore> = single { ListingStore(context) }
    val adHelperProvider: Provider<AdHelper> = single { AdHelper() }
    val mediaProviderProvider: Provider<MediaProvider> = single { MediaProvider() }
    val brazeManagerProvider: Provider<BrazeManager> =
        single { BrazeManager(context, applicationScopeProvider.get()) }
    /**
     * provideApiClient() returns the same lazy apiClient, so every API user in the graph shares
     * one client.
     */
    val accountServiceProvider: Provider<AccountService> = single { AccountService(provideApiClient()) }
    val messagesRepositoryProvider: Provider<MessagesRepository> =
        single { MessagesRepository(provideApiClient(), userDataProvider.get()) }
    val messagesLifecycleManagerProvider: Provider<MessagesLifecycleManager> =
        single { MessagesLifecycleManager(messagesRepositoryProvider.get(), applicationScopeProvider.get()) }
    /**
     * Banner settings live in their own "custom_banners" preferences file.
     */
    val customBannerRepositoryProvider: Provider<CustomBannerRepository> = single {
        CustomBannerRepository(context.getSharedPreferences("custom_banners", Context.MODE_PRIVATE))
    }
    val configHelperProvider: Provider<ConfigHelper> = single { ConfigHelper(FirebaseRemoteConfig.getInstance()) }
    /**
     * This is srp.SrpRepository, which holds the current search per vertical. It is a different
     * class from the search.SrpRepository that SyncWorker receives.
     */
    val srpRepositoryProvider: Provider<srp.SrpRepository> = single { srp.SrpRepository() }
    val userRepositoryProvider: Provider<users.UserRepository> = single { users.UserRepository(apiClient, userDataProvider.get()) }
    val appEventSinkProvider: Provider<AppEventSink> = single { AppEventSink(analyticsTrackerProvider.get()) }
    val dataRepositoryProvider: Provider<DataRepository> = single { DataRepository() }
    val messagesClientProviderProvider: Provider<MessagesClientProvider> = single { MessagesClientProvider() }
    val savedSearchRepositoryProvider: Provider<SavedSearchRepository> = single { SavedSearchRepository() }
    val notificationManagerProvider: Provider<notificationmanager.NotificationManager2> = single { notificationmanager.NotificationManager2(context) }
    /**
     * The factory keeps this component, so the verifiers it builds reach the same single
     * instances.
     */
    val accountVerifierFactoryProvider: Provider<AccountVerifierFactory> = single { AccountVerifierFactory(this) }
    val appEventSink: Provider<AppEventSink> get() = appEventSinkProvider
    val queryStoreManagerProvider: Provider<mf.QueryStoreManager> = single { mf.QueryStoreManager() }

    /**
     * Built from the api_base_url string on first use. A get() on a provider that uses it must not
     * happen before construction finishes, since this delegate is set up only when construction
     * reaches this line.
     */
    private val apiClient by lazy { ApiClient(context.getString(R.string.api_base_url)) }
    private val cacheStore by lazy { CacheStore(context) }
    private val serviceGraph by lazy { ServiceGraph() }
    private val appWorkSyncManager by lazy { AppWorkSyncManager(context) }
    private val appWorkStackedMessageManager by lazy { AppWorkStackedMessageManager(context) }
    private val userPreferencesRepository by lazy { UserPreferencesRepository(apiClient, userDataProvider.get()) }
    private val getCategory by lazy { GetCategory(cacheStore) }
    private val getCategories by lazy { GetCategories(cacheStore) }
    private val getOption by lazy { GetOption(cacheStore) }
    /**
     * userData is assigned inside also, so it is set before any caller sees the repository.
     * optionsRepository and provideGetOptions return this same object.
     */
    private val getOptions by lazy { OptionsRepository(cacheStore, apiClient).also { it.userData = userDataProvider.get() } }
    private val carTypes by lazy { CatalogLookup(cacheStore, CAR_TYPES_KEY) }
    private val contentManager by lazy { ContentManager() }

    /**
     * Functions backed by a lazy property, like this one, return one shared instance. Those that
     * call a constructor, such as provideUserPreferencesDao or provideDataHelper, return a new
     * object on each call.
     */
    fun provideApiClient(): ApiClient = apiClient
    fun provideCacheStore(): CacheStore = cacheStore
    fun provideServiceGraph(): ServiceGraph = serviceGraph
    fun provideAppWorkSyncManager(): AppWorkSyncManager = appWorkSyncManager
    fun provideAppWorkStackedMessageManager(): AppWorkStackedMessageManager = appWorkStackedMessageManager
    fun provideUserPreferencesRepository(): UserPreferencesRepository = userPreferencesRepository
    /**
     * Returns the same instance as provideUserPreferencesRepository.
     */
    fun userPreferencesRepository(): UserPreferencesRepository = userPreferencesRepository
    fun provideUserPreferencesDao(): UserPreferencesDao = UserPreferencesDao()
    fun savedSearchRepository(): SavedSearchRepository = savedSearchRepositoryProvider.get()
    fun analyticsTracker(): AnalyticsTracker = analyticsTrackerProvider.get()
    /**
     * Returns the same tracker as analyticsTracker().
     */
    fun analytics(): AnalyticsTracker = analyticsTracker()
    /**
     * sessionStoreProvider, sessionStore and userSessionProvider all give the one UserSession.
     */
    val sessionStoreProvider: Provider<UserSession> get() = userSessionProvider
    fun categoryRepository(): categories.CategoryRepository = categoryRepository
    /**
     * This is categories.CategoryRepository, separate from the catalog.CategoryRepository built
     * for SyncWorker.
     */
    private val categoryRepository by lazy { categories.CategoryRepository(apiClient) }
    fun optionsRepository(): OptionsRepository = getOptions
    /**
     * Opens the "<package>_preferences" file, the name Android uses for an app's default shared
     * preferences.
     */
    fun providePreferencesRepository(): SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    fun provideSessionCache(): LruCache<String, Any> = identityStoreProvider.get()
    /**
     * Builds a new DataHelper over the current resources on every call.
     */
    fun provideDataHelper(): DataHelper = DataHelper(context.resources)
    fun provideGetCategory(): GetCategory = getCategory
    fun provideGetCategories(): GetCategories = getCategories
    fun provideGetOption(): GetOption = getOption
    fun provideGetOptions(): OptionsRepository = getOptions
    fun provideCarTypes(): CatalogLookup = carTypes
    /**
     * Returns a new calculator repository on every call.
     */
    fun provideCarPaymentCalcRepository(): CarPaymentCalcRepository = CarPaymentCalcRepository()
    fun provideContentManager(): ContentManager = contentManager

    // WorkManager's workers, built by the app's worker factory (work.AssistedWorkerFactory).
    val syncWorkerProvider: Provider<WorkerCreator> = Provider {
        // This provider is not wrapped in single, and each creator call builds a new SyncWorker.
        // Its repository objects are new each time over the shared apiClient and cacheStore, and
        // only the UserData comes from the graph.
        WorkerCreator { workerContext, params ->
            SyncWorker(
                workerContext, params, userDataProvider.get(),
                CategoryRepository(apiClient, cacheStore), OptionRepository(apiClient, cacheStore),
                CarTypeRepository(apiClient, cacheStore), ContactMethodRepository(apiClient, cacheStore),
                DefaultInterestRatesRepository(apiClient, cacheStore), SrpRepository(apiClient, cacheStore),
                MemberRepository(apiClient, cacheStore), MyListingsRepository(apiClient, cacheStore),
                Dispatchers.IO
            )
        }
    }
    /**
     * Each worker gets a new StackedMessageRepository plus the shared AppData.
     * AppWorkStackedMessageManager schedules the work under its unique name.
     */
    val stackedMessageWorkerProvider: Provider<WorkerCreator> = Provider {
        WorkerCreator { workerContext, params ->
            StackedMessageWorker(workerContext, params, StackedMessageRepository(), appDataProvider.get(), Dispatchers.IO)
        }
    }
    /**
     * Each draft sync worker gets a new ListingDao and the shared PalRepository. It takes the IO
     * dispatcher first and the Main dispatcher second.
     */
    val draftListingSyncWorkerProvider: Provider<WorkerCreator> = Provider {
        WorkerCreator { workerContext, params ->
            DraftListingSyncWorker(
                workerContext, params, ListingDao(), palRepositoryProvider.get(),
                Dispatchers.IO, Dispatchers.Main
            )
        }
    }
    /** This program has no video upload worker: the class is left to WorkManager's own factory. */
    val videoUploadWorkerProvider: Provider<WorkerCreator> = Provider { WorkerCreator { _, _ -> null } }

    // What the shared-login provider takes from the graph (its Hilt entry point).
    override fun accountManager(): AccountManager = AccountManager.getInstance()
    /**
     * The shared-login provider reaches the same AppData instance as the rest of the graph.
     */
    override fun appData(): AppData = appDataProvider.get()
    /**
     * Builds a new preference object over the context on every call.
     */
    fun doNotSellMyDataPreference(): privacy.DoNotSellMyDataPreference = privacy.DoNotSellMyDataPreference(context)

    companion object {
        // Stays null until the first component's init runs.
        private var appResources: Resources? = null

        /** The app's resources, for code without a context; the system's before a graph is built. */
        /** The stored home sections and the stored preferences: one database record, one DAO. */
        fun sectionsDao(): UserPreferencesDao = UserPreferencesDao()
        // Like sectionsDao, this returns a new DAO object on every call.
        fun userPreferencesDao(): UserPreferencesDao = UserPreferencesDao()

        // Resources.getSystem() holds only framework resources, so app resource ids do not resolve
        // from it before a component is built.
        fun provideResources(): Resources = appResources ?: Resources.getSystem()

        // Each call creates its own lazy, so all get() calls on the returned Provider share one
        // value that is created at most once. Kotlin's default lazy is synchronized, so two
        // threads calling get() first still build a single object. For example, two
        // analyticsTrackerProvider.get() calls return the same tracker.
        private fun <T> single(create: () -> T): Provider<T> {
            val value by lazy(create)
            return Provider { value }
        }
    }

    // used by feature/fieldselection/CarSelection.kt (the car make/model pickers)
    fun provideCarRepository(): cars.CarRepository = carRepository
    /**
     * One CarRepository, created on first use and shared.
     */
    private val carRepository by lazy { cars.CarRepository() }

    // used by feature/profile/ProfileActivity.kt, SellerProfileActivity.kt (their injectDependencies)
    val appConfigStore: Provider<AppConfigStore> get() = appConfigStoreProvider
    /**
     * These four properties are aliases of the providers above and hand out the same single
     * instances.
     */
    val sessionStore: Provider<UserSession> get() = userSessionProvider
    val featureFlags: Provider<FeatureFlags> get() = featureFlagsProvider
    val appData: Provider<AppData> get() = appDataProvider
    val userData: Provider<UserData> get() = userDataProvider
    /** The profile screens' toolbar styling: this program has none. */
    fun geToolbar(): Any? = null

    // used by feature/rentals/viewmodels/RulesAndPoliciesViewModel.kt, viewmodel/ReserveNowViewModel.kt, reservation/ReserveContactInfoViewModel.kt
    val rentalDataProvider: Provider<rentaldata.RentalData> = single { rentaldata.RentalData() }
    // used by feature/rentals/activities/RentalRulesActivity.kt
    val rentalRulesViewModelFactoryProvider: Provider<injection.RentalRulesViewModelFactory> =
        single { injection.RentalRulesViewModelFactory(rentalDataProvider.get()) }

    // used by feature/pal/activities/PlaceListingActivity.kt (injectDependencies) and feature/pal/viewmodels/PlaceListingGeneralViewModel.kt (its constructor)
    val navigationRouterProvider: Provider<base.BottomNavigationRouter> = Provider { base.BottomNavigationRouter }
    /**
     * Returns the BottomNavigationRouter object itself, the same object navigationRouterProvider
     * gives; Navigator and ImageConverter below are returned the same way.
     */
    fun navigationHelper(): base.BottomNavigationRouter = base.BottomNavigationRouter
    fun provideNavigator(): navigation.Navigator = navigation.Navigator
    fun provideImageConverter(): images.ImageConverter = images.ImageConverter
    /**
     * Returns a new AudioRecorder on every call.
     */
    fun provideAudioRecorder(): audio.AudioRecorder = audio.AudioRecorder()
    fun provideStringProvider(): strings.StringProvider = strings.StringProvider(context)
    /**
     * One shared ListingBinding. The place-listing service, the location provider and the jobs
     * repository below are all built over it.
     */
    fun provideListingBinding(): binding.ListingBinding = listingBinding
    private val listingBinding by lazy { binding.ListingBinding(apiClient) }
    fun providePlaceListingDataSource(): source.DataSource = placeListingDataSource
    /**
     * One DataSource for the general place-a-listing form, created on first use over the shared
     * apiClient.
     */
    private val placeListingDataSource by lazy { source.DataSource(apiClient) }
    fun provideSessionManager(): session.SessionManager = sessionManager
    private val sessionManager by lazy { session.SessionManager() }

    // used by feature/search/refine/{Search,Refine}Activity.kt
    val recentSearchRepositoryProvider: Provider<recentsearch.RecentSearchRepository> =
        single { recentsearch.RecentSearchRepository(context) }
    // used by feature/search/refine/RefineActivity.kt (its injected stateHolder), feature/search/srp/FloorPlansActivity.kt
    fun provideRefineCategory(): com.dranovan.classifieds.model.Category = com.dranovan.classifieds.model.Category()

    // used by feature/details/activities/{ListingDetail,ListingSpecs,Reviews}Activity.kt
    fun httpEventBus(): com.squareup.otto.Bus = com.dranovan.classifieds.event.EventBus.getBus()
    fun reportListingRepository(): repository.FlagRepository = flagRepository
    /**
     * One FlagRepository, created on first use and shared.
     */
    private val flagRepository by lazy { repository.FlagRepository() }
    val appTrackerProvider: Provider<AnalyticsTracker> get() = analyticsTrackerProvider
    /**
     * Built over the single srp.SrpRepository. listingSearchRepositoryProvider returns this same
     * provider.
     */
    val listingRepositoryProvider: Provider<listing.ListingRepository> = single { listing.ListingRepository(srpRepositoryProvider.get()) }
    val listingMapperProvider: Provider<mapper.ListingMapper> = single { mapper.ListingMapper() }
    val listingSearchRepositoryProvider: Provider<listing.ListingRepository> get() = listingRepositoryProvider
    /**
     * Not wrapped in single, but it still returns the shared lazy apiClient each time.
     */
    val httpClientProvider: Provider<ApiClient> = Provider { apiClient }

    // used by feature/mylistings/viewmodels/ManageListingViewModel.kt (and the other my-listings view models)
    val manageListingRepositoryProvider: Provider<repositories.ListingRepository> = single { repositories.ListingRepository(apiClient) }
    /**
     * Returns a new ActivityHelper on every call.
     */
    fun activityHelper(): com.dranovan.classifieds.helper.ActivityHelper = com.dranovan.classifieds.helper.ActivityHelper()
    /**
     * One handle on the "app_settings" preferences. The UserDataRepository below reads through it.
     */
    val appSettingsProvider: Provider<android.content.SharedPreferences> =
        single { context.getSharedPreferences("app_settings", android.content.Context.MODE_PRIVATE) }

    // used by feature/carpaymentcalculator/viewmodels/CarPaymentCalcDetailViewModel.kt
    fun provideCarloanRepository(): carloan.CarloanRepository = carloan.CarloanRepository()
    /**
     * Returns a new FinancingCalculator on every call.
     */
    fun provideFinancingCalculator(): financing.FinancingCalculator = financing.FinancingCalculator()

    // used by feature/account/viewmodels/AccountViewModel.kt
    val selectionStoreProvider: Provider<store.SelectionStore> = single { store.SelectionStore() }
    /**
     * One AuthUtil over the shared apiClient.
     */
    val authUtilProvider: Provider<auth.AuthUtil> = single { auth.AuthUtil(apiClient) }
    fun provideAppVersion(): io.AppVersion = io.AppVersion
    fun provideCheckoutRepository(): checkout.CheckoutRepository = checkout.CheckoutRepository()

    // used by feature/pal/viewmodels/PlaceListingCarsViewModel.kt (its constructor)
    fun provideAppDataSource(): appsource.AppDataSource = appsource.AppDataSource(apiClient)
    /**
     * Returns a new CarMakesRepository on every call.
     */
    fun provideCarMakes(): realm.CarMakesRepository = realm.CarMakesRepository(apiClient)
    /**
     * Each call returns a new VehicleSpecSource, so the make it remembers for trim lookups belongs
     * to that instance alone. A trim request on another instance without a make sends an empty
     * make.
     */
    fun provideVehicleSpecs(): specsource.VehicleSpecSource = specsource.VehicleSpecSource(apiClient)
    /**
     * Each call builds a new service with a new VinRepository over the shared ListingBinding.
     */
    fun providePlaceListingService(): palservice.PlaceListingService =
        palservice.PlaceListingService(listingBinding, palservice.VinRepository(apiClient))
    /**
     * Returns a new LocationProvider over the shared ListingBinding on every call.
     */
    fun provideLocationProvider(): location.LocationProvider = location.LocationProvider(listingBinding)
    fun provideMediaUploader(): media.MediaUploader = media.MediaUploader()

    // used by feature/pal/viewmodels/PlaceListingHomesViewModel.kt (its constructor)
    fun provideHomesListingRepository(): Pq.ListingRepository = homesListingRepository
    /**
     * One homes ListingRepository, created on first use and shared.
     */
    private val homesListingRepository by lazy { Pq.ListingRepository(apiClient) }
    /**
     * Returns the Main dispatcher.
     */
    fun provideDispatcher(): kotlinx.coroutines.CoroutineDispatcher = kotlinx.coroutines.Dispatchers.Main
    fun provideListingCache(): ib.ListingCache = listingCache
    /**
     * One ListingCache, created on first use and shared.
     */
    private val listingCache by lazy { ib.ListingCache() }

    // used by feature/checkout/viewmodels/CheckoutViewModel.kt, feature/pal/viewmodels/PlacePremiumFeaturesViewModel.kt
    val checkoutRepositoryProvider: Provider<checkoutdata.CheckoutRepository> = single { checkoutdata.CheckoutRepository(apiClient) }
    /**
     * One status repository over the shared apiClient.
     */
    val listingStatusRepositoryProvider: Provider<listingstatus.ListingStatusRepository> =
        single { listingstatus.ListingStatusRepository(apiClient) }
    // (this one also for PlaceListingCarsViewModel's saved listings and FloorPlansActivity)
    val currentListingRepositoryProvider: Provider<listings.ListingRepository> = single { listings.ListingRepository(apiClient) }
    /**
     * One checkout SessionStore for the whole graph.
     */
    val checkoutSessionStoreProvider: Provider<storage.SessionStore> = single { storage.SessionStore() }
    /**
     * One UserDataSource over the shared UserData.
     */
    val userDataSourceProvider: Provider<session.UserDataSource> = single { session.UserDataSource(userDataProvider.get()) }

    // used by feature/search/srp/FloorPlansActivity.kt
    fun provideSearchRepository(): search.SearchRepository = search.SearchRepository()
    /**
     * Returns a new FavoritesRepository on every call. The seller-profile listings provider below
     * builds one of its own.
     */
    fun provideFavoritesRepository(): saved.FavoritesRepository = saved.FavoritesRepository()
    /**
     * Returns the ListingHelper object itself.
     */
    fun provideListingHelper(): com.dranovan.classifieds.helper.ListingHelper = com.dranovan.classifieds.helper.ListingHelper

    // used by feature/savedsearches/CreateSavedSearchActivity.kt
    fun provideDisplayOnHomeChangedUseCase(): Qj.DisplayOnHomeChangedUseCase = Qj.DisplayOnHomeChangedUseCase()

    // used by feature/pal/viewmodels/PlaceListingJobsViewModel.kt (its constructor)
    fun provideJobsRepository(): jobs.JobsRepository = jobs.JobsRepository(apiClient, listingBinding)
    /**
     * Returns a new LinkTypes on every call.
     */
    fun provideLinkTypes(): linktypes.LinkTypes = linktypes.LinkTypes()

    // used by feature/messages/newInbox/NewInboxViewModel.kt
    val conversationsRepositoryProvider: Provider<conversation.ConversationsRepository> =
        single { conversation.ConversationsRepository(apiClient, userDataProvider.get(), userRepositoryProvider.get()) }
    /**
     * One repository, which the seller listings repository below also wraps.
     */
    val basicListingsRepositoryProvider: Provider<repository.BasicListingsRepository> = single { repository.BasicListingsRepository(apiClient) }
    /**
     * Shares the single MessagesRepository with the lifecycle manager and the thread repository.
     */
    val syncMessagesRepositoryProvider: Provider<repository.SyncMessagesRepository> =
        single { repository.SyncMessagesRepository(apiClient, userDataProvider.get(), messagesRepositoryProvider.get()) }
    /**
     * One notification manager over the context.
     */
    val appNotificationManagerProvider: Provider<notifications.AppNotificationManager> = single { notifications.AppNotificationManager(context) }

    // used by feature/messages/newThread/ThreadViewModel.kt
    val sellerListingsRepositoryProvider: Provider<listings.SellerListingsRepository> =
        single { listings.SellerListingsRepository(basicListingsRepositoryProvider.get()) }
    /**
     * One MessagesApi over the shared apiClient.
     */
    val messagesApiProvider: Provider<api.MessagesApi> = single { api.MessagesApi(apiClient) }
    /**
     * Combines the shared MessagesRepository and UserRepository.
     */
    val threadRepositoryProvider: Provider<threads.ThreadRepository> =
        single { threads.ThreadRepository(messagesRepositoryProvider.get(), userRepositoryProvider.get()) }
    /**
     * One checker over the shared UserData.
     */
    val verificationCheckerProvider: Provider<verification.VerificationChecker> = single { verification.VerificationChecker(userDataProvider.get()) }

    // used by feature/newDetails/ListingDetailActivityCompose.kt, feature/details/viewmodels/ListingDetailFragmentViewModel.kt
    fun repository(): repository.ListingDetailRepository = listingDetailRepository
    /**
     * One detail repository, created on first use and shared by repository().
     */
    private val listingDetailRepository by lazy { repository.ListingDetailRepository(apiClient) }
    /**
     * Returns the DataStore companion object, not an instance.
     */
    fun dataStore(): com.dranovan.classifieds.model.DataStore.Companion = com.dranovan.classifieds.model.DataStore

    // used by feature/profile/SellerProfileViewModel.kt (its constructor)
    val sellerProfileListingsProvider: Provider<Aw.ListingsRepository> =
        single { Aw.ListingsRepository(listingRepositoryProvider.get(), saved.FavoritesRepository()) }
    /**
     * Returns a new AdTracker on every call; providePagingHelper below works the same way.
     */
    fun provideAdTracker(): Lv.AdTracker = Lv.AdTracker()
    fun providePagingHelper(): ib.PagingHelper = ib.PagingHelper()
    // used by feature/debug/viewmodels/DebugStackedMessagesViewModel.kt
    fun provideStackedMessagesRepository(): stackedmessages.StackedMessagesRepository = stackedmessages.StackedMessagesRepository(context)

    // used by feature/apply/viewmodels/QuickApplyInfoViewModel.kt (its constructor)
    val userDataRepositoryProvider: Provider<userdata.UserDataRepository> = single { userdata.UserDataRepository(appSettingsProvider.get()) }
    /**
     * The quick-apply repository wraps the shared UserDataRepository, which reads the
     * "app_settings" preferences.
     */
    val repositoryContainerProvider: Provider<repositories.RepositoryContainer> =
        single { repositories.RepositoryContainer(quickapply.QuickApplyRepositoryImpl(userDataRepositoryProvider.get())) }
}
