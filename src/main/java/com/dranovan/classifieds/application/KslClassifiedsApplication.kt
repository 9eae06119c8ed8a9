/*
 * Starts the app process. onCreate first calls initializeServices, which pulls the generated
 * component's objects into this class's fields. It then sets up the API classes, crash and remote
 * logging, Braze, ads, remote config, notification channels, the stored user profile, helpdesk
 * messaging, location defaults and image loading, and it queues background work. Most later steps
 * read fields that initializeServices assigns, so it has to run first, because a lateinit field
 * throws if it is read before it is set. The slower loading runs in coroutines launched on ioScope
 * and uiScope. The members after onCreate serve the older screens: they track backgrounding, pass
 * on the account check's answer, refresh the older API data and sign the member out.
 */
package com.dranovan.classifieds.application

import appcontext.AppContextProvider
import com.dranovan.classifieds.api.CarApi
import com.dranovan.classifieds.app.PageViewIdManager
import com.dranovan.classifieds.api.CommunityApi
import com.dranovan.classifieds.api.GeneralApi
import com.dranovan.classifieds.api.HomeApi
import com.dranovan.classifieds.api.JobApi
import com.dranovan.classifieds.api.KslApi
import com.dranovan.classifieds.api.RentalHomeApi
import com.dranovan.classifieds.api.ServicesApi
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.CarRequestEvents
import com.dranovan.classifieds.api.event.CommunityRequestEvents
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.HomeRequestEvents
import com.dranovan.classifieds.api.event.JobRequestEvents
import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.dranovan.classifieds.api.event.ServiceRequestEvents
import com.dranovan.classifieds.api.event.UserPreferencesRequestEvents
import com.dranovan.classifieds.api.UserApi
import com.dranovan.classifieds.api.GeocodeApi
import com.dranovan.classifieds.api.AdApi
import com.dranovan.classifieds.api.AdamaticApi
import com.dranovan.classifieds.api.RubyBluApi
import com.dranovan.classifieds.api.UserPreferencesApi
import com.dranovan.classifieds.api.FraudApi
import adapters.CompletionListenerAdapter

import adnetwork.AdNetworkSdk

import ads.AdHelper
import ads.UserAgentChromeClient

import analytics.AnalyticsContext
import analytics.AnalyticsTracker
import analytics.CommerceAnalytics

import appdata.AppData

import appstate.AppSingleton

import account.AccountService

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.core.app.NotificationManagerCompat
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import cache.CacheStore

import callbacks.AccountVerificationCallback

import catalog.CatalogCache

import categories.GetCategories

import category.GetCategory

import checks.Checks

import com.braze.Braze
import com.braze.BrazeActivityLifecycleCallbackListener
import com.braze.configuration.BrazeConfig
import com.braze.support.BrazeLogger
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.DownsampleMode
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.navigation.SplashActivity
import com.dranovan.classifieds.workers.DraftListingSyncWorker

import common.ObjectWrapper

import content.ContentManager

import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.internal.GeneratedComponentManager

import deferred.DeferredHelper

import graph.ServiceGraph

import helpers.DataHelper

import hooks.MonitorHook

import ids.IdGenerator
import ids.RandomSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import lifecycle.AppLifecycleObserver

import listing.ListingStore

import com.dranovan.classifieds.helper.LocationHelper

import logging.DebugLog

import logsfeature.LogsFeature

import media.MediaProvider

import messages.MessagesLifecycleManager
import messages.MessagesRepository

import monitor.MonitorSdk

import monitorcore.SdkCore

import monitorlogs.LogsSettings

import network.ApiClient

import option.GetOption

import options.MonitoringFeature
import options.OptionsRepository

import payments.CarPaymentCalcRepository

import preferences.UserPreferencesRepository

import remoteconfig.ConfigUpdateHandler
import remoteconfig.RemoteConfigDefaults

import security.ProviderSetup

import session.UserSession

import stacked.AppWorkStackedMessageManager

import startup.AccountRefreshTask
import startup.AccountVerifier
import startup.AccountVerifierFactory
import startup.ActivityLifecycleTracker
import startup.ActivityTracker
import startup.AppComponentImpl
import startup.CategoriesPreloadTask
import startup.CategoryPreloadTask
import startup.ForegroundTask
import startup.LoggedInStartupTask
import startup.MessageCenterTask
import startup.OptionPreloadTask
import startup.OptionsPreloadTask
import startup.RemoteConfigCallback
import startup.UserSyncTask

import support.MessagingCallback

import sync.AppWorkSyncManager

import tracer.TracerRegistry

import tracerimpl.AppTracer

import tracking.BrazeManager
import tracking.BrazeStartupTask
import tracking.CrashLogger

import user.UserData
import user.UserProfile

import work.AssistedWorkerFactory

import workspace.WorkspaceSdk

import workspacecore.CoreModule
import workspacecore.EventHandler
import workspacecore.GraphCallback
import workspacecore.Starter

import workspaceevents.SessionModule

import worktypes.SyncTrigger

import java.util.Random
import java.util.Timer

import zendesk.android.Zendesk as MessagingZendesk
import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk
import zendesk.messaging.android.DefaultMessagingFactory
import zendesk.support.Support

/**
 * The same object is the Application, the WorkManager configuration source and the Hilt component
 * holder. WorkManager reads workerFactory and Hilt reads flags, so both depend on state that this
 * class sets itself.
 */
class KslClassifiedsApplication : Application(), Configuration.Provider, GeneratedComponentManager<Any> {

    /**
     * Set in initializeServices; onCreate reads its scope to build accountVerifier rather than
     * building it through a factory method.
     */
    lateinit var accountVerifierFactory: AccountVerifierFactory
    /**
     * Built near the start of onCreate and used at its end and by verifyUserAndAccount, so calling
     * that method before onCreate throws.
     */
    lateinit var accountVerifier: AccountVerifier
    lateinit var messagesLifecycleManager: MessagesLifecycleManager
    lateinit var timer: Timer
    lateinit var deferredHelper: DeferredHelper
    var flag: Boolean = false

    lateinit var listingStore: ListingStore
    lateinit var userData: UserData
    lateinit var workerFactory: AssistedWorkerFactory
    lateinit var appWorkSyncManager: AppWorkSyncManager
    lateinit var appWorkStackedMessageManager: AppWorkStackedMessageManager
    /**
     * The preferences repository taken from the component; it is separate from the
     * SharedPreferences that userData opens in onCreate.
     */
    lateinit var sharedStore: UserPreferencesRepository
    lateinit var appComponent: ServiceGraph
    lateinit var appData: AppData
    lateinit var adHelper: AdHelper
    lateinit var dataHelper: DataHelper
    lateinit var getCategory: GetCategory
    lateinit var getCategories: GetCategories
    lateinit var getOption: GetOption
    lateinit var getOptions: OptionsRepository
    /**
     * The car types from the component, kept wrapped in ObjectWrapper because CatalogCache takes
     * them in that form.
     */
    lateinit var getCarTypes: ObjectWrapper
    lateinit var carPaymentCalcRepository: CarPaymentCalcRepository
    /**
     * A second DataHelper, built on the component's resources instead of taken from the component
     * like dataHelper.
     */
    lateinit var resourceHelper: DataHelper
    lateinit var cacheStore: CacheStore
    lateinit var contentManager: ContentManager
    lateinit var commerceAnalytics: CommerceAnalytics
    lateinit var mediaProvider: MediaProvider
    lateinit var brazeManager: BrazeManager

    var servicesInitialized: Boolean = false
    /**
     * Hilt's component manager for this application; generatedComponent and initializeServices
     * both get the component through it.
     */
    val flags = ApplicationComponentManager(ObjectWrapper(this))
    /**
     * Only updateFeatureFlags writes this; other code reads it through featureFlags, which is a
     * read-only StateFlow over the same value.
     */
    val featureFlagState = MutableStateFlow(false)
    val featureFlags: StateFlow<Boolean> = featureFlagState

    /**
     * Coroutines launched here start on Dispatchers.Main. Because of the SupervisorJob, one
     * failing task does not cancel the others in this scope.
     */
    val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Coroutines launched here run on Dispatchers.Default, and as with ioScope the SupervisorJob
     * keeps one failure from cancelling the rest.
     */
    val uiScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    val retryDelayMillis = 2000L

    /**
     * Registered with the process lifecycle in onCreate, so it only receives events after that
     * point.
     */
    val processLifecycleObserver = AppLifecycleObserver(2, this)

    /**
     * Never null. With no loaded profile it returns a fresh UserProfile, so callers such as the
     * isLoggedIn checks and changeUser get that profile's defaults instead of a null.
     */
    val userState: UserProfile
        get() = userData.profile.value ?: UserProfile()

    /**
     * Fills the fields from the generated component only on the first call, and it must run before
     * anything reads them. The super.onCreate call at the end runs on every call.
     */
    fun initializeServices() {
        if (!servicesInitialized) {
            // The flag is set before the fields are filled, so a call that arrives while filling
            // is under way skips the block.
            servicesInitialized = true
            // Casts to AppComponentImpl; any other component type fails here with a
            // ClassCastException.
            val component = flags.generatedComponent() as AppComponentImpl
            listingStore = component.listingStoreProvider.get() as ListingStore
            // Its value is fetched and dropped, as it is for the identity store, analytics and
            // tracker providers below.
            component.trackingConfigProvider.get()
            userData = component.userDataProvider.get() as UserData
            component.identityStoreProvider.get()
            // Worker factories keyed by worker class name
            workerFactory = AssistedWorkerFactory(
                mapOf(
                    "com.dranovan.classifieds.workers.DraftListingSyncWorker" to component.draftListingSyncWorkerProvider,
                    "com.dranovan.classifieds.workers.StackedMessageWorker" to component.stackedMessageWorkerProvider,
                    "com.dranovan.classifieds.workers.SyncWorker" to component.syncWorkerProvider,
                    "com.dranovan.classifieds.workers.VideoUploadWorker" to component.videoUploadWorkerProvider
                )
            )
            // From here on several objects come from provide methods rather than from providers.
            appWorkSyncManager = component.provideAppWorkSyncManager()
            appWorkStackedMessageManager = component.provideAppWorkStackedMessageManager()
            sharedStore = component.provideUserPreferencesRepository()
            appComponent = component.provideServiceGraph()
            appData = component.appDataProvider.get() as AppData
            adHelper = component.adHelperProvider.get() as AdHelper
            dataHelper = component.provideDataHelper()
            getCategory = component.provideGetCategory()
            getCategories = component.provideGetCategories()
            getOption = component.provideGetOption()
            getOptions = component.provideGetOptions()
            getCarTypes = ObjectWrapper(component.provideCarTypes())
            carPaymentCalcRepository = component.provideCarPaymentCalcRepository()
            resourceHelper = DataHelper(AppComponentImpl.provideResources())
            cacheStore = component.provideCacheStore()
            contentManager = component.provideContentManager()
            component.analyticsProvider.get()
            commerceAnalytics = component.commerceAnalyticsProvider.get() as CommerceAnalytics
            component.analyticsTrackerProvider.get()
            mediaProvider = component.mediaProviderProvider.get() as MediaProvider
            brazeManager = component.brazeManagerProvider.get() as BrazeManager
            accountVerifierFactory = component.accountVerifierFactoryProvider.get() as AccountVerifierFactory
            messagesLifecycleManager = component.messagesLifecycleManagerProvider.get() as MessagesLifecycleManager
        }
        // Application's own onCreate is reached only here, since the override below does not call
        // super. It therefore runs on every call to this method, not just the first.
        super.onCreate()
    }

    /**
     * Publishes the flag. Only when it is true does it start the foreground task, a sync, a
     * stacked-message enqueue and, for a signed-in user, the message lifecycle. It needs
     * initializeServices to have run, because it uses lateinit managers.
     */
    fun updateFeatureFlags(enabled: Boolean) {
        featureFlagState.value = enabled
        if (enabled) {
            uiScope.launch(block = ForegroundTask(this, null))
            appWorkSyncManager.sync(SyncTrigger.FeatureFlagDependent)
            appWorkStackedMessageManager.enqueue(false, null)
            // Reads userState, so with no stored profile this check uses the default UserProfile.
            if (userState.isLoggedIn) {
                messagesLifecycleManager.start()
            }
        }
    }

    /**
     * Hands Hilt the same component that initializeServices cast and read.
     */
    override fun generatedComponent(): Any = flags.generatedComponent()

    /** WorkManager builds the app's workers through the graph's worker factory. */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    /**
     * Order matters throughout: the context provider and Firebase come before initializeServices,
     * and that method comes before every step that reads a lateinit field.
     */
    override fun onCreate() {
        AppContextProvider.init(this)
        // account: the session tokens the sign-in answer sets are kept in the app's preferences, as
        // the older Application started them (the shared-login provider hands them on).
        com.dranovan.classifieds.model.AccountManager.getInstance().init(this)
        // FirebaseInitProvider has done this before onCreate where the host runs providers first.
        FirebaseApp.initializeApp(this)
        // Every later step that reads a lateinit field, including accountVerifierFactory, appData
        // and brazeManager, depends on this call.
        initializeServices()
        // The API classes answer the screens' requests on the API bus, as the older Application's
        // initApis started them, with the page-view ids their requests carry.
        PageViewIdManager.initInstance(this)
        // The API singletons are created before updateAppApiData posts its requests, so there are
        // listeners for those requests.
        KslApi.initInstance(this)
        GeneralApi.initInstance(this)
        CarApi.initInstance(this)
        HomeApi.initInstance(this)
        JobApi.initInstance(this)
        ServicesApi.initInstance(this)
        CommunityApi.initInstance(this)
        RentalHomeApi.initInstance(this)
        UserApi.initInstance(this)
        // Runs before updateAppApiData, which reads AppData.currentUser to decide whether to
        // request user preferences.
        com.dranovan.classifieds.model.AppData.initialize()
        GeocodeApi.initInstance(this)
        AdApi.initInstance(this)
        AdamaticApi.initInstance(this)
        RubyBluApi.initInstance()
        UserPreferencesApi.initInstance()
        FraudApi.initInstance()
        com.dranovan.classifieds.api.PinterestApi.initInstance(this)
        updateAppApiData()
        FirebaseCrashlytics.getInstance().log("KSLClassifiedsApplication.onCreate.start")

        // On a first launch the logger is not yet set up, so this start marker goes only to
        // Crashlytics.
        if (CrashLogger.initialized) {
            CrashLogger.logger().log(3, "KSLClassifiedsApplication.onCreate.start", null, emptyMap())
        }
        // Registered before the Braze listener below, so for each activity event this tracker's
        // callbacks run first.
        registerActivityLifecycleCallbacks(ActivityTracker(this).callbacks as ActivityLifecycleTracker)

        // This callback is passed as the last argument to AccountVerifier and receives the result
        // of the checks it runs.
        val verificationCallback = AccountVerificationCallback(14, this)
        val factoryScope = accountVerifierFactory.scope
        val verifierContext = factoryScope.component.contextModule.context
        // Precondition: the context from the factory's component must be provided before the
        // verifier is built on it.
        Checks.requireProvided(verifierContext)
        // Every dependency comes from the factory scope's component instead of from this class's
        // fields. Some of these objects are the same kinds that initializeServices stored, such as
        // ListingStore, UserData and AppData.
        accountVerifier = AccountVerifier(
            verifierContext,
            factoryScope.component.listingStoreProvider.get() as ListingStore,
            factoryScope.component.userDataProvider.get() as UserData,
            factoryScope.component.providePreferencesRepository(),
            factoryScope.component.provideUserPreferencesRepository(),
            factoryScope.component.provideSessionCache(),
            factoryScope.component.messagesRepositoryProvider.get() as MessagesRepository,
            factoryScope.component.provideCacheStore(),
            factoryScope.component.provideContentManager(),
            factoryScope.component.provideApiClient(),
            factoryScope.component.userSessionProvider.get() as UserSession,
            factoryScope.component.accountServiceProvider.get() as AccountService,
            factoryScope.component.appDataProvider.get() as AppData,
            factoryScope.component.provideAppWorkSyncManager(),
            factoryScope.component.provideAppWorkStackedMessageManager(),
            factoryScope.component.applicationScopeProvider.get() as CoroutineScope,
            verificationCallback
        )

        // One-time setup of the remote logging SDK and its features
        if (!CrashLogger.initialized) {
            // Double-checked: the second test inside the lock keeps two threads that both saw
            // false from setting up the SDK twice.
            synchronized(CrashLogger) {
                if (!CrashLogger.initialized) {
                    // The SDK is set up before its instance is fetched and cast to SdkCore for
                    // each feature registration.
                    MonitorSdk.initialize(this, CrashLogger.configuration(this))
                    val logsSettings = LogsSettings()
                    val logsCore = MonitorSdk.instance(null) as SdkCore
                    logsCore.registerFeature(LogsFeature(logsCore, logsSettings))
                    val monitorHook = MonitorHook(25)
                    val monitoringCore = MonitorSdk.instance(null) as SdkCore
                    monitoringCore.registerFeature(MonitoringFeature(monitoringCore, monitorHook))
                    TracerRegistry.register(AppTracer())
                    // Set last, so the checks elsewhere in onCreate only log through CrashLogger
                    // once every feature is registered.
                    CrashLogger.initialized = true
                }
            }
        }

        // Chooses the key resource. With brazeProductionEnabled true it reads the production key,
        // otherwise the test key, through brazeManager's context.
        val key =
            if (appData.brazeProductionEnabled) R.string.braze_api_key_prod else R.string.braze_api_key_test
        val brazeContext = brazeManager.context
        val apiKey = brazeContext.getString(key)
        Braze.configure(
            brazeContext, BrazeConfig.Builder()
                .setApiKey(apiKey)
                .setCustomEndpoint("sdk.iad-07.braze.com")
                .setHandlePushDeepLinksAutomatically(true)
                .setPushDeepLinkBackStackActivityEnabled(false)
                .setIsFirebaseCloudMessagingRegistrationEnabled(true)
                .setFirebaseCloudMessagingSenderIdKey("YOUR_FCM_SENDER_ID").build()
        )
        // Sets the Braze SDK's own log output to INFO and above.
        BrazeLogger.logLevel = Log.INFO

        // SplashActivity is excluded, so Braze's lifecycle listener ignores that screen and
        // handles every other activity.
        val excludedActivities = setOf(SplashActivity::class.java)
        registerActivityLifecycleCallbacks(
            BrazeActivityLifecycleCallbackListener(excludedActivities)
        )

        // Runs in brazeManager's own scope, so it is not cancelled along with ioScope or uiScope.
        brazeManager.scope.launch(block = BrazeStartupTask(brazeManager, null))

        MobileAds.initialize(this)

        // A failed ad network setup does not stop startup. The exception goes to Crashlytics, and
        // to CrashLogger only when it has a message and the logger is set up.
        try {
            val id: String = getString(R.string.vungle_app_id)
            AdNetworkSdk.initialize(this, id)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            val msg = e.message
            if (msg != null) {
                if (CrashLogger.initialized) {
                    CrashLogger.logger().log(6, msg, e, emptyMap())
                }
            }
        }

        // Registers the observer built when the field was initialized; lifecycle events before
        // this call are not delivered to it.
        ProcessLifecycleOwner.get().lifecycle.addObserver(processLifecycleObserver)

        val remoteConfigCallback = RemoteConfigCallback(this, 0)
        // Defaults are set first, so values read before a fetch completes come from
        // RemoteConfigDefaults.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(RemoteConfigDefaults.values)

        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // The fetch is chained after the settings task, so the 300 s minimum fetch interval is in
        // effect when fetchAndActivate runs. The combined result goes to RemoteConfigCallback.
        remoteConfig.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(300L).build()
        ).continueWithTask { FirebaseRemoteConfig.getInstance().fetchAndActivate() }
            .addOnCompleteListener(CompletionListenerAdapter(remoteConfigCallback))
        // Listens for config updates beyond the first fetch.
        remoteConfig.addOnConfigUpdateListener(ConfigUpdateHandler(0, remoteConfig))

        // Put into the static CatalogCache before the four preload tasks below are launched.
        CatalogCache.getCategory = getCategory
        CatalogCache.getCategories = getCategories
        CatalogCache.getOption = getOption
        CatalogCache.getOptions = getOptions
        CatalogCache.getCarTypes = getCarTypes

        // The four preload tasks are launched back to back on uiScope and run concurrently; none
        // waits for another.
        uiScope.launch(block = CategoryPreloadTask(2, null))

        uiScope.launch(block = CategoriesPreloadTask(2, null))

        uiScope.launch(block = OptionPreloadTask(2, null))

        uiScope.launch(block = OptionsPreloadTask(2, null))

        // Builds the sound URI from the package name and the raw resource id of the alert sound.
        val soundUri =
            Uri.parse("android.resource://" + packageName + "/" + R.raw.alert)

        val audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()

        // Six channels are created, all with IMPORTANCE_HIGH. On Android, creating a channel whose
        // id already exists does not change the importance of the existing channel.
        NotificationManagerCompat.from(this).apply {

            // Create notification channels
            createNotificationChannel(
                NotificationChannel(
                    getString(R.string.alerts_channel_id),
                    getString(R.string.alerts_channel_name),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )

            createNotificationChannel(
                NotificationChannel(
                    getString(R.string.system_channel_id),
                    getString(R.string.system_channel_name),
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {

                    setSound(soundUri, audioAttributes)
                }
            )

            createNotificationChannel(
                NotificationChannel(
                    getString(R.string.promotions_channel_id),
                    getString(R.string.promotions_channel_name),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )

            createNotificationChannel(
                NotificationChannel(
                    getString(R.string.pnotifications_channel_id),
                    getString(R.string.pnotifications_channel_name),
                    NotificationManager.IMPORTANCE_HIGH,
                )
            )

            createNotificationChannel(
                NotificationChannel(
                    getString(R.string.knotifications_channel_id),
                    getString(R.string.knotifications_channel_name),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )

            createNotificationChannel(
                NotificationChannel(
                    getString(R.string.notification_default_channel),
                    getString(R.string.notification_default_channel_name),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
        }

        // A failing provider setup is only logged at verbose level, and startup goes on without
        // it.
        try {
            ProviderSetup.install(this)
        } catch (exception: Exception) {
            Log.v("initProvider", exception.toString())
        }

        // Creates the singleton only when there is none. AppSingleton.sInstance gets the same
        // treatment further down.
        if (AppSingleton.current == null) {
            AppSingleton.current = AppSingleton()
        }

        // Load the stored user profile
        userData.initialized = true
        // The profile is loaded only if the preferences file can be opened.
        val sharedPreferences: SharedPreferences? =
            userData.context.getSharedPreferences("ksl_classifieds_app_data", Context.MODE_PRIVATE)
        userData.preferences = sharedPreferences
        if (sharedPreferences != null) {
            userData.load(sharedPreferences)
        }
        // The profile as it stands after load, or null when nothing was loaded.
        val storedProfile = userData.mutableProfile.value
        if (storedProfile != null) {
            val reporter = FirebaseCrashlytics.getInstance()
            val userId = storedProfile.userId
            // Crashlytics reports are tagged with the stored user id even when that user is signed
            // out.
            reporter.setUserId(userId)
            AnalyticsTracker.identify(userData.analyticsTracker, storedProfile)
            // Flags a profile that still has a user id but is not signed in. For example, userId
            // "42" with isLoggedIn false logs a warning, while an empty id logs nothing.
            if (!TextUtils.isEmpty(userId) && !storedProfile.isLoggedIn) {
                DebugLog.warn(Throwable("User Logged Out - App Data Init"))
            }
        }

        // Given to AnalyticsContext only after the stored profile has been loaded.
        AnalyticsContext.userData = userData

        // Reads the profile just loaded, so the signed-in startup task only starts for a user who
        // was signed in when the app last saved.
        if (userState.isLoggedIn) {
            ioScope.launch(block = LoggedInStartupTask(this, null))
        }

        // Launched for every start, signed in or not.
        uiScope.launch(block = UserSyncTask(this, null))

        // Capture the WebView user agent once
        if (adHelper.userAgent == null) {
            try {
                val view = WebView(this)
                view.settings.javaScriptEnabled = true
                view.webChromeClient = UserAgentChromeClient(adHelper)
                // The script only writes navigator.userAgent to the console, where
                // UserAgentChromeClient can pick it up for adHelper.
                view.loadUrl("javascript:console.log(navigator.userAgent);")
            } catch (e: Exception) {
            }
        }

        // The message center database is deleted on every start, before MessageCenterTask is
        // launched.
        deleteDatabase("message_center.db")

        ioScope.launch(block = MessageCenterTask(this, null))

        val app_id_key = getString(R.string.gam_manage_ad_app_id)
        // The key can only be set before the SDK is initialized, and this throws if the SDK was
        // already initialized earlier in the process.
        if (WorkspaceSdk.initialized) {
            throw IllegalStateException("Workspace key cannot be set after the SDK initialization.")
        }
        WorkspaceSdk.workspaceKey = app_id_key
        // Builds the SDK only once per process. The key is set first because the constructor reads
        // it.
        if (WorkspaceSdk.instance == null) {
            val workspaceContext = applicationContext
            val workspaceKey = WorkspaceSdk.workspaceKey
            val sdk = WorkspaceSdk(workspaceContext, workspaceKey)
            WorkspaceSdk.instance = sdk
            val graph = sdk.services as ServiceGraph
            // Handlers are subscribed to the session, app and screen event streams before start is
            // called, so none of their events are missed.
            val sessionEvents = (graph.session as SessionModule).sessionEvents()
            sessionEvents.subscribe(EventHandler(1, GraphCallback(graph, 0)))
            val coreModule = graph.core as CoreModule
            val appEvents = coreModule.appEvents
            appEvents.subscribe(EventHandler(2, GraphCallback(graph, 1)))
            coreModule.screenEvents.subscribe(EventHandler(3, GraphCallback(graph, 2)))
            (sdk.starter as Starter).start()
            // Set after start, which makes the guard at the top of this block throw on any later
            // attempt in the same process.
            WorkspaceSdk.initialized = true
        }

        Zendesk.INSTANCE.init(
            this,
            "https://helpdesk.example",
            getString(R.string.zendesk_application_id),
            getString(R.string.zendesk_oauth_client_id)
        )
        // The identity is set after init and before Support is initialized on the same instance.
        Zendesk.INSTANCE.setIdentity(AnonymousIdentity())
        Support.INSTANCE.init(Zendesk.INSTANCE)

        // Zendesk messaging
        val channelKey = getString(R.string.zendesk_chat_account_key)
        // Separate callbacks for success and failure of the messaging setup.
        val successCallback = MessagingCallback(19)
        val failureCallback = MessagingCallback(20)
        val messagingFactory = DefaultMessagingFactory()
        MessagingZendesk.initialize(this, channelKey, successCallback, failureCallback, messagingFactory)

        if (AppSingleton.sInstance == null) {
            AppSingleton.sInstance = AppSingleton()
        }
        // Points the static application at this instance.
        AppSingleton.application = this

        // The first helper gets a 50 default, search and map radius and a 25 minimum.
        if (LocationHelper.instance == null) {
            val helper = LocationHelper()
            helper.defaultRadius = 50.0
            helper.searchRadius = 50.0
            helper.mapRadius = 50.0
            helper.minimumRadius = 25.0
            LocationHelper.instance = helper
        }
        val locationHelper = LocationHelper.instance
        if (locationHelper != null) {
            // The helper keeps this Application as its context, which the preference clearing
            // below relies on.
            locationHelper.context = this
        }
        // This branch only runs when the block above left the instance null; a helper made here
        // has no context.
        if (locationHelper == null) {
            val helper = LocationHelper()
            helper.defaultRadius = 50.0
            helper.searchRadius = 50.0
            helper.mapRadius = 50.0
            helper.minimumRadius = 25.0
            LocationHelper.instance = helper
        }
        // Clear stored location data
        val storedLocationHelper = LocationHelper.instance
        if (storedLocationHelper != null) {
            // Needs the context set above; the !! throws if the stored helper has none.
            val helperContext = storedLocationHelper.context!!
            val locationPreferences =
                helperContext.getSharedPreferences("ksl_classifieds_location_helper", Context.MODE_PRIVATE)
            val editor = locationPreferences.edit()
            // The location helper's preferences are cleared and written synchronously with commit
            // on every start.
            editor.clear()
            editor.commit()
        }

        // DownsampleMode.ALWAYS makes the image pipeline downsample decoded images.
        Fresco.initialize(
            this,
            ImagePipelineConfig.newBuilder(this)
                .setDownsampleMode(DownsampleMode.ALWAYS)
                .build()
        )

        // The startup check passes true; verifyUserAndAccount passes false for checks made later.
        accountVerifier.verify(true)

        ioScope.launch(block = AccountRefreshTask(this, null))

        // A new session id is made on each process start from the shared thread-local Random, and
        // the event index starts again at 0.
        commerceAnalytics.sessionId =
            IdGenerator.generate(true, null, RandomSource.shared.threadRandom.get() as Random)
        commerceAnalytics.eventIndex = 0

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        // A one-time draft sync that only runs while a network connection is available. It is
        // enqueued on every start without a unique name.
        val draftSyncRequest = OneTimeWorkRequest.Builder(DraftListingSyncWorker::class.java)
            .setConstraints(constraints)
            .build()
        WorkManager.getInstance(this).enqueue(draftSyncRequest)

        // Uses userState, so with no stored profile Braze gets the default UserProfile's id.
        brazeManager.changeUser(userState.userId)

        FirebaseCrashlytics.getInstance().log("KSLClassifiedsApplication.onCreate.end")

        if (CrashLogger.initialized) {
            CrashLogger.logger().log(3, "KSLClassifiedsApplication.onCreate.end", null, emptyMap())
        }
    }

    /**
     * Levels from TRIM_MEMORY_UI_HIDDEN up clear Fresco's memory caches. For example,
     * TRIM_MEMORY_RUNNING_CRITICAL (15) leaves them in place, while UI_HIDDEN (20) or
     * TRIM_MEMORY_COMPLETE (80) clears them.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Fresco.getImagePipeline().clearMemoryCaches()
        }
    }

    companion object {
        /**
         * An integer constant kept on the companion object.
         */
        const val DEFAULT_FLAGS = 0
    }

    // used by activity/BaseActivity.kt, activity/RightMenuActivity.kt: what the older screens ask
    // of the application they run in (the older app/KslClassifiedsApplication gave them this).

    /** An older screen in front, which goes back home when the account check signs the user out. */
    interface ClearToHomeScreenListener {
        fun clearToHomeScreen()
    }

    /**
     * The older screen currently in front; when it is null, a failed account check is kept in
     * invalidAccount instead.
     */
    var clearToHomeScreenListener: ClearToHomeScreenListener? = null
    private var invalidAccount = false
    private var wentToBackground = false
    private var backgroundTimer: Timer? = null

    /** The app counts as gone to the background when no screen resumes within 2 s of a pause. */
    fun onAppPaused() {
        // Starts a 2000 ms timer task that sets wentToBackground; onAppResumed cancels it if a
        // screen resumes first.
        backgroundTimer = Timer().apply { schedule(kotlin.concurrent.timerTask { wentToBackground = true }, 2000L) }
    }

    fun onAppResumed() {
        // Cancels the pending task. A flag that is already set stays set until
        // clearWasInBackground is called.
        backgroundTimer?.cancel()
    }

    /**
     * True once a pause went 2 s without a resume, and it stays true until it is cleared.
     */
    fun wasInBackground() = wentToBackground

    fun clearWasInBackground() {
        wentToBackground = false
    }

    /** Checks the signed-in account with the back end; a refused one is signed out (see [onAccountChecked]). */
    fun verifyUserAndAccount() = accountVerifier.verify(false)

    /** The account check's answer for the older screens: home, or remembered for the next one that resumes. */
    fun onAccountChecked(active: Boolean) {
        // An active account leaves the listener and invalidAccount unchanged.
        if (active) return
        // With a listener, clearToHomeScreen returns Unit, which is not null, so the flag is not
        // set. With no listener, invalidAccount becomes true for hasInvalidAccountAndClear.
        clearToHomeScreenListener?.clearToHomeScreen() ?: run { invalidAccount = true }
    }

    /** Read and cleared in one call, so an invalid account is reported once. */
    fun hasInvalidAccountAndClear(): Boolean = invalidAccount.also { invalidAccount = false }

    /** Asks the older API classes for the option lists and categories the older forms show. */
    fun updateAppApiData() {
        // Posts twelve requests without ids on the API bus, one per option list, make list or
        // category list.
        listOf(
            GeneralRequestEvents.BaseOptions(), HomeRequestEvents.BaseOptions(), HomeRequestEvents.FilteredStates(),
            JobRequestEvents.BaseOptions(), CarRequestEvents.BaseOptions(), CarRequestEvents.Makes(),
            GeneralRequestEvents.Categories(), JobRequestEvents.Categories(), HomeRequestEvents.Categories(),
            ServiceRequestEvents.TopCategories(), CommunityRequestEvents.BaseOptions(), RentalHomeRequestEvents.BaseOptions()
        ).forEach { ApiBus.postRequestWithoutId(it) }
        // Reads the older AppData's user, so AppData.initialize has to run before this; onCreate
        // does it in that order.
        if (com.dranovan.classifieds.model.AppData.currentUser.isLoggedIn) {
            ApiBus.postRequestWithoutId(UserPreferencesRequestEvents.GetPreferences())
        }
    }

    /** Signs the member out and returns to the home screen. */
    fun logout(activity: android.app.Activity) {
        // Read before clearLoginInfo clears it, so the token update names the departing member.
        com.dranovan.classifieds.feature.notifications.AppFirebaseMessagingService.updatePushNotificationTokenIfNeeded(
            applicationContext, com.dranovan.classifieds.model.AppData.currentUser.memberId, false
        )
        // Called after the push token update, which needs the memberId that this call clears.
        com.dranovan.classifieds.model.AppData.clearLoginInfo()
        userData.logOut()
        activity.startActivity(
            android.content.Intent(this, com.dranovan.classifieds.feature.customize.homescreen.HomeActivity::class.java)
                .setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP)
        )
    }
}
