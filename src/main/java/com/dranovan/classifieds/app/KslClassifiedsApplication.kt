/*
 * Process-wide start-up and session state for the app. onCreate publishes the context, initialises
 * storage, account, API singletons, image loading and notification channels, then checks the
 * signed-in account and schedules the draft-listing sync. As an ApiRequester registered on ApiBus,
 * it tracks the ids of requests it posts and handles the access-token check response. That
 * response either notifies a listener or sets a flag read later. onAppPaused and onAppResumed
 * together drive a short timer that decides whether the app counts as having been in the
 * background.
 */
package com.dranovan.classifieds.app

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.NotificationManagerCompat
import androidx.multidex.MultiDex
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.dranovan.classifieds.R
import com.dranovan.classifieds.analytics.CommerceAnalytics
import com.dranovan.classifieds.api.AdApi
import com.dranovan.classifieds.api.AdamaticApi
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.ApiRequester
import com.dranovan.classifieds.api.CarApi
import com.dranovan.classifieds.api.CommunityApi
import com.dranovan.classifieds.api.FraudApi
import com.dranovan.classifieds.api.GeneralApi
import com.dranovan.classifieds.api.GeocodeApi
import com.dranovan.classifieds.api.HomeApi
import com.dranovan.classifieds.api.JobApi
import com.dranovan.classifieds.api.KslApi
import com.dranovan.classifieds.api.RentalHomeApi
import com.dranovan.classifieds.api.RubyBluApi
import com.dranovan.classifieds.api.ServicesApi
import com.dranovan.classifieds.api.UserApi
import com.dranovan.classifieds.api.UserPreferencesApi
import com.dranovan.classifieds.api.event.AdRequestEvents
import com.dranovan.classifieds.api.event.AdResponseEvents
import com.dranovan.classifieds.api.event.CarRequestEvents
import com.dranovan.classifieds.api.event.CommunityRequestEvents
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.HomeRequestEvents
import com.dranovan.classifieds.api.event.JobRequestEvents
import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.dranovan.classifieds.api.event.RequestEvent
import com.dranovan.classifieds.api.event.ServiceRequestEvents
import com.dranovan.classifieds.api.event.UserPreferencesRequestEvents
import com.dranovan.classifieds.api.event.UserRequestEvents
import com.dranovan.classifieds.api.event.UserResponseEvents
import com.dranovan.classifieds.helper.AdHelper
import com.dranovan.classifieds.helper.DeviceHelper
import com.dranovan.classifieds.helper.LocationHelper
import com.dranovan.classifieds.helper.RemoteConfigManager
import com.dranovan.classifieds.helper.VersionHelper
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.model.AccountManager
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.api.SavedSearchSync
import com.squareup.otto.Subscribe
import java.util.Timer
import java.util.TimerTask
import com.dranovan.classifieds.feature.notifications.AppFirebaseMessagingService

class KslClassifiedsApplication : Application(), ApiRequester {
    companion object {
        /**
         * Null until onCreate assigns it, which is when the appContext getter falls back to
         * AppContextProvider.
         */
        private var ownContext: Context? = null

        /**
         * This Application's context once it is created; while another Application runs the app
         * (application/KslClassifiedsApplication), that one's (AppContextProvider).
         */
        var appContext: Context
            get() = ownContext ?: appcontext.AppContextProvider.getContext()
            private set(value) {
                ownContext = value
            }

        private val TAG = "KSLClassifieds"
    }

    private var mActivityTransitionTimer: Timer? = null
    private var mActivityTransitionTimerTask: TimerTask? = null
    private var wasInBackground = false
    /**
     * Grace period in milliseconds. A resume within 2000 ms cancels the pending task, so
     * wasInBackground stays false.
     */
    private val maxActivityTransitionTimeMs = 2000L

    /** The started screen that returns to the home screen when the account turns out invalid. */
    var clearToHomeScreenListener: ClearToHomeScreenListener? = null
    /**
     * Set when the token check finds no logged-in user and no listener is attached. It is read and
     * reset by hasInvalidAccountAndClear.
     */
    private var mInvalidAccount = false
    /**
     * Holds the negation of the result of initGooglePlayServicesIfNeeded.
     */
    private var mNeedsGooglePlayServices = false

    private val mApiRequestIds = ArrayList<Int>(3)

    override fun onCreate() {
        super.onCreate()

        RemoteConfigManager.initialize()

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // From here on appContext is this Application's context.
        appContext = applicationContext

        DataStore.init(this)
        AccountManager.getInstance().init(this)
        PageViewIdManager.initInstance(this)
        initNotificationChannels()

        // create listener on the singleton bus
        ApiBus.register(this)

        initApis()
        VersionHelper.getInstance().init(this)
        LocationHelper.getInstance().init(this)
        LocationHelper.getInstance().reset()

        val imagePipelineConfig = ImagePipelineConfig
                .newBuilder(this)
                .setDownsampleEnabled(true)
                .build()

        // Images are decoded with downsampling enabled to reduce memory use.
        Fresco.initialize(this, imagePipelineConfig)

        AppData.appCameToForeground()
        verifyUserAndAccount()

        initVersion()

        CommerceAnalytics.resetSession()

        SavedSearchSync.syncSavedSearches()

        // Runs last, after DataStore and the API singletons exist, because the worker reads drafts
        // from DataStore and posts through ApiBus.
        scheduleWork()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)

        // Levels at or above TRIM_MEMORY_UI_HIDDEN cover the UI being hidden and the process being
        // in the background. Lower running-state trim levels leave the image caches alone.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
            Fresco.getImagePipeline().clearMemoryCaches()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed in attachBaseContext, before onCreate, so that classes in secondary dex files
        // can be loaded during start-up.
        MultiDex.install(this)
    }

    private fun initNotificationChannels() {
        // Notification channels exist only on API 26 and above. On older versions this returns
        // without doing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return

        val manager = NotificationManagerCompat.from(this)

        // marketing
        manager.createNotificationChannel(NotificationChannel(
                getString(R.string.notification_marketing_channel),
                getString(R.string.notification_marketing_channel_name),
                NotificationManager.IMPORTANCE_HIGH
        ))

        // default
        manager.createNotificationChannel(NotificationChannel(
                getString(R.string.notification_default_channel),
                getString(R.string.notification_default_channel_name),
                NotificationManager.IMPORTANCE_HIGH
        ))

        // marketing
        manager.createNotificationChannel(NotificationChannel(
                getString(R.string.notification_marketing_channel),
                getString(R.string.notification_marketing_channel_name),
                NotificationManager.IMPORTANCE_HIGH
        ))
    }

    private fun initApis() {
        mNeedsGooglePlayServices = !DeviceHelper.initGooglePlayServicesIfNeeded(this)

        Utilities.initInstance(this)
        KslApi.initInstance(this)
        CarApi.initInstance(this)
        UserApi.initInstance(this)
        HomeApi.initInstance(this)
        GeneralApi.initInstance(this)
        JobApi.initInstance(this)
        ServicesApi.initInstance(this)
        CommunityApi.initInstance(this)
        RentalHomeApi.initInstance(this)
        AppData.initialize()
        GeocodeApi.initInstance(this)
        AdApi.initInstance(this)
        AdamaticApi.initInstance(this)
        RubyBluApi.initInstance()
        UserPreferencesApi.initInstance()
        FraudApi.initInstance()

        // Called only after every API singleton above is initialised, because it posts requests
        // that those APIs serve.
        updateAppApiData()
        initAdvertisingValues()
    }

    private fun initVersion() {
        AppVersionUpdater(this).check()
    }

    private fun scheduleWork() {
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

        // A new one-time request is enqueued on every process start. It runs only while the device
        // has a connected network.
        val syncDrafts = OneTimeWorkRequest.Builder(DraftListingSyncWorker::class.java)
                .setConstraints(constraints).build()

        WorkManager.getInstance(this).enqueue(syncDrafts)
    }

    fun updateAppApiData() {
        // Every request here is posted without an id, so none is added to mApiRequestIds.
        Log.i(TAG, "updateAppApiData()")

        val requests = listOf(
                // listing options
                GeneralRequestEvents.BaseOptions(),
                HomeRequestEvents.BaseOptions(),
                HomeRequestEvents.FilteredStates(),
                JobRequestEvents.BaseOptions(),
                CarRequestEvents.BaseOptions(),
                CarRequestEvents.Makes(),
                GeneralRequestEvents.Categories(),
                JobRequestEvents.Categories(),
                HomeRequestEvents.Categories(),
                ServiceRequestEvents.TopCategories(),

                // community and rental home options
                CommunityRequestEvents.BaseOptions(),
                RentalHomeRequestEvents.BaseOptions()
        )

        for (request in requests)
            ApiBus.postRequestWithoutId(request)

        // Preferences are fetched only for a logged-in user.
        if (AppData.currentUser.isLoggedIn)
            ApiBus.postRequestWithoutId(UserPreferencesRequestEvents.GetPreferences())
    }

    private fun initAdvertisingValues() {
        ApiBus.postRequestWithoutId(AdRequestEvents.AdId())
        AdHelper.getUserAgentString(this)
    }

    fun onAppPaused() {
        // A fresh timer is created on each pause. If onAppResumed does not cancel it within
        // maxActivityTransitionTimeMs, the task sets wasInBackground on the timer's thread.
        mActivityTransitionTimer = Timer()
        mActivityTransitionTimerTask = object : TimerTask() {
            override fun run() {
                Log.i(TAG, "Was in background")
                wasInBackground = true
            }
        }

        mActivityTransitionTimer!!.schedule(mActivityTransitionTimerTask, maxActivityTransitionTimeMs)
    }

    fun onAppResumed() {
        mActivityTransitionTimerTask?.cancel()
        mActivityTransitionTimer?.cancel()
    }

    fun wasInBackground() = wasInBackground

    /**
     * Callers read wasInBackground and then clear it, so a single pause longer than 2 s is
     * reported only until it is cleared.
     */
    fun clearWasInBackground() {
        wasInBackground = false
    }

    fun logout(activity: Activity) {
        // Runs before clearLoginInfo so that it still receives the current member id, passing
        // false for this logout.
        AppFirebaseMessagingService.updatePushNotificationTokenIfNeeded(
                applicationContext, AppData.currentUser.memberId, false
        )

        AppData.clearLoginInfo()

        val intent = Intent(this, HomeActivity::class.java)
        // If HomeActivity is already in the task, CLEAR_TOP finishes the activities above it
        // instead of stacking a new copy on top.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        activity.startActivity(intent)

        // Re-runs the token checks now that the login info has been cleared.
        verifyUserAndAccount()
    }

    fun verifyUserAndAccount() {
        val am = AccountManager.getInstance()

        val currentUser = AppData.currentUser
        val memberId = currentUser.memberId

        // A non-empty member id triggers a tracked CheckAccessToken request, answered in
        // onCheckAccessTokenResponse. Otherwise only the expired general token is refreshed. The
        // services token is checked in both cases.
        if (memberId != null && !memberId.isEmpty()) {
            AppFirebaseMessagingService.updatePushNotificationTokenIfNeeded(this, memberId, true)
            postApiRequest(UserRequestEvents.CheckAccessToken())
        } else {
            if (am.isCapiAuthTokenExpired)
                ApiBus.postRequestWithoutId(GeneralRequestEvents.RefreshAuthToken())
        }

        if (am.isServicesAuthTokenExpired)
            ApiBus.postRequestWithoutId(ServiceRequestEvents.RefreshAuthToken())
    }

    /**
     * Returns the flag and resets it, so a true result is reported only once.
     */
    fun hasInvalidAccountAndClear(): Boolean {
        val returnVal = mInvalidAccount
        mInvalidAccount = false
        return returnVal
    }

    fun needsGooglePlayServices(): Boolean {
        return mNeedsGooglePlayServices
    }

    /* helpers */

    override fun postApiRequest(e: RequestEvent) {
        val requestId = RequestEvent.getNewRequestId()
        mApiRequestIds.add(requestId)
        ApiBus.postRequest(requestId, e)
    }

    override fun shouldHandleResponseWithRequestId(requestId: Int): Boolean {
        // remove returns true only when the id was present, so each posted request matches exactly
        // one response.
        return mApiRequestIds.remove(requestId)
    }

    /* api responses */

    @Subscribe
    fun onCheckAccessTokenResponse(e: UserResponseEvents.CheckAccessToken?) {
        // A logged-out user after the check sends the listener's screen back home. With no
        // listener, the flag is set for a later screen to read.
        if (!AppData.currentUser.isLoggedIn) {
            if (clearToHomeScreenListener != null)
                clearToHomeScreenListener!!.clearToHomeScreen()
            else
                mInvalidAccount = true
        }

        val am = AccountManager.getInstance()
        // Runs whether or not the user is still logged in.
        if (am.isCapiAuthTokenExpired)
            ApiBus.postRequestWithoutId(GeneralRequestEvents.RefreshAuthToken())
    }

    @Subscribe
    fun onAdIdResponse(e: AdResponseEvents.AdId?) {
    }

    /**
     * Implemented by a started screen that can return the app to its home screen.
     */
    interface ClearToHomeScreenListener {
        fun clearToHomeScreen()
    }
}
