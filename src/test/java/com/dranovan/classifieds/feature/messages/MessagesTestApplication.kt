package com.dranovan.classifieds.feature.messages

import Ge.AppConfigStore
import analytics.AnalyticsTracker
import android.app.Application
import android.content.Context
import appcontext.AppContextProvider
import appdata.AppData
import com.facebook.drawee.backends.pipeline.Fresco
import appdata.AppDataImpl
import com.dranovan.classifieds.stubserver.StubBackend
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import dagger.hilt.internal.GeneratedComponentManager
import events.AppEventSink
import network.ApiClient
import notificationmanager.NotificationManager2
import preferences.UserPreferencesRepository
import user.UserData
import users.UserRepository

/**
 * Stands for the application while KslClassifiedsApplication is out of the build: hands the message
 * screens the graph's objects, with the API on the stub back end and member [MEMBER] signed in.
 */
class MessagesTestApplication : Application(), GeneratedComponentManager<Any> {
    private val component by lazy { Component(this) }

    override fun onCreate() {
        super.onCreate()
        // As the application does at start: image views need Fresco, AppContextProvider the context.
        // Crashlytics hands an uncaught error on to the default handler, which the host leaves unset.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace(); throw e }
        FirebaseApp.initializeApp(this)
        Fresco.initialize(this)
        AppContextProvider.init(this)
    }

    override fun generatedComponent(): Any = component

    class Component(context: Context) {
        private val tracker = AnalyticsTracker(FirebaseAnalytics.getInstance(context))
        private val api = ApiClient(StubBackend.start())
        private val userData = UserData(context, tracker).apply {
            load(context.getSharedPreferences("test_user", Context.MODE_PRIVATE).edit()
                .putString(UserData.KEY_USER_ID, MEMBER).putBoolean(UserData.KEY_LOGGED_IN, true).commit()
                .let { context.getSharedPreferences("test_user", Context.MODE_PRIVATE) })
        }

        fun analyticsTracker(): AnalyticsTracker = tracker
        fun appConfigStore(): AppConfigStore = AppConfigStore(tracker)
        fun apiClient(): ApiClient = api
        fun userData(): UserData = userData
        fun appData(): AppData = AppDataImpl(userData.context, userData)
        fun userPreferences(): UserPreferencesRepository = UserPreferencesRepository(api, userData)
        fun userRepository(): UserRepository = UserRepository(api, userData)
        fun appEventSink(): AppEventSink = events
        fun notificationManager(): NotificationManager2 = notifications

        private val events = AppEventSink(tracker)
        private val notifications = NotificationManager2(context)
    }

    companion object {
        /** Ann, the seller of listing 3002 in stubs/server/data.json; Ben (5002) wrote to her about it. */
        const val MEMBER = "5001"
    }
}
