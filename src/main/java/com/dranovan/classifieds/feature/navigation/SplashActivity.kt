/*
 * Decides, on each start of the app, whether to play the branded splash animation or route
 * straight to a destination, then hands off to HomeActivity or to another app. onCreate installs
 * the platform splash screen first. A cold start from the launcher plays the Lottie animation;
 * every other start runs handleIncomingIntent in lifecycleScope. handleIncomingIntent tries
 * push-channel extras, then intent data, then known notification extras, and falls back to a plain
 * home start; the first handler that returns true takes over. startHomeWithUri lets handleDeepLink
 * fill or replace a fresh HomeActivity intent, while Sift is paused, resumed and closed in step
 * with the activity lifecycle.
 */
package com.dranovan.classifieds.feature.navigation

import srp.SrpRepository
import user.UserData
import analytics.AnalyticsText
import Ge.AppConfigStore
import tracking.CrashLogger
import util.HashUtils
import logdata.LogMessages
import com.dranovan.classifieds.model.Vertical
import splash.SplashStarter
import crashevents.MigrationErrorEvent
import tracing.StartupTrace
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import crashreport.Logger
import appdata.AppData
import appdata.AppDataImpl
import com.airbnb.lottie.LottieAnimationView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.application.KslClassifiedsApplication
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.feedback.DoNotSellMyDataActivity
import com.dranovan.classifieds.feature.notifications.AppFirebaseMessagingService
import hf.FeatureFlags
import animation.SplashAnimationListener
import deeplink.ChildSlugDeepLink
import deeplink.DeepLink
import deeplink.DeepLinkType
import deeplink.SlugDeepLink
import javax.inject.Inject
import kotlinx.coroutines.launch
import siftscience.android.Sift
import base.SplashActivityBase
import prefs.AppPrefs
import splashscreen.LifecycleHelper

class SplashActivity : SplashActivityBase() {
    /**
     * Assigned in onCreate right after setContentView; onCreate then either plays it or hides it,
     * depending on how the activity was started.
     */
    lateinit var lottieAnimationView: LottieAnimationView
    /**
     * Injected dependency; being lateinit, reading it before injection has filled it throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var sessionHelper: UserData
    /**
     * Cast to AppDataImpl in onCreate and in the search-filter deep link branch, so the bound
     * implementation must be AppDataImpl or those casts throw ClassCastException.
     */
    @Inject lateinit var appData: AppData
    /**
     * Read only in handleDeepLink, where it records the deep link session start.
     */
    @Inject lateinit var analytics: AppConfigStore
    /**
     * initialize(this, true) is called once in onCreate, before either the animation path or the
     * routing path begins.
     */
    @Inject lateinit var siftScienceHelper: FeatureFlags
    /**
     * Passed with appData to both DeepLink.canHandle and DeepLink.parse, so both calls judge a
     * link against the same data.
     */
    @Inject lateinit var srpRepository: SrpRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        // Paired with the end mark at the bottom of onCreate, so the trace brackets all of the
        // setup work in between.
        StartupTrace.mark("SplashActivity.onCreate.start")

        // LifecycleHelper is used on Android 12 (VERSION_CODES.S) and later, SplashStarter on
        // older versions; install() runs before super.onCreate and setContentView, and that order
        // should be kept.
        val splashScreen =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    LifecycleHelper(this)
                else SplashStarter(29, this)
        splashScreen.install()

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        lottieAnimationView = findViewById(R.id.splash_screen_lottie_view)
        val splashIconView = findViewById<ImageView>(R.id.splash_screen_icon)

        // The logged isInvalidSplashLaunch value is for diagnosis only;
        // handleKnownNotificationIntent evaluates it again when routing.
        StartupTrace.mark(
            "SplashActivity.onCreate: isTaskRoot=$isTaskRoot, intent.action=${intent.action}, intent.hasCategory=${
                intent.hasCategory(Intent.CATEGORY_LAUNCHER)
            }, isInvalidSplashLaunch=${isInvalidSplashLaunch()}"
        )

        siftScienceHelper.initialize(this, true)

        val application = application as KslClassifiedsApplication

        // Only a start from the launcher icon, with this activity at the root of its task, plays
        // the animation. Any other start skips it and is routed instead. For example, an intent
        // whose action is ACTION_VIEW fails the second test and takes the else branch.
        if (
            this.isTaskRoot &&
                intent.action == Intent.ACTION_MAIN &&
                intent.hasCategory(Intent.CATEGORY_LAUNCHER)
        ) {
            // Runs only on this launcher path; routed starts never make this call.
            application.accountVerifier.verify(true)

            with((appData as AppDataImpl)) {
                splashIconView.setVisibility(if (isSplashIconEnabled) View.VISIBLE else View.GONE)
            }

            Logger.getInstance().core.log("SplashActivity.splashScreenAnimated")
            if (CrashLogger.isEnabled) {
                CrashLogger.recorder().log(3, "SplashActivity.splashScreenAnimated", null, LogMessages.EMPTY)
            }
            // Speed 1.2f plays the clip at 120 percent. Nothing else in this branch starts another
            // activity, so the listener attached below is what moves on from the splash.
            lottieAnimationView.setAnimation(R.raw.splash_animation_20240513)
            lottieAnimationView.setSpeed(1.2f)
            lottieAnimationView.playAnimation()
            lottieAnimationView.addAnimatorListener(SplashAnimationListener(1, this))
        } else {
            // Hidden so the routed path shows no animation while handleIncomingIntent decides
            // where to go.
            lottieAnimationView.setVisibility(View.GONE)

            // Run in a coroutine because the handlers suspend. It receives the activity's intent
            // as it is at this moment.
            lifecycleScope.launch { handleIncomingIntent(intent) }
        }

        StartupTrace.mark("SplashActivity.onCreate.end")
    }

    override fun onDestroy() {
        super.onDestroy()

        Logger.getInstance().core.log("SplashActivity.onDestroy")
        if (CrashLogger.isEnabled) {
            CrashLogger.recorder().log(3, "SplashActivity.onDestroy", null, LogMessages.EMPTY)
        }

        // Paired with Sift.pause in onPause and Sift.resume in onResume, so Sift follows this
        // activity's lifecycle.
        Sift.close()
    }

    override fun onPause() {
        super.onPause()

        Logger.getInstance().core.log("SplashActivity.onPause")
        if (CrashLogger.isEnabled) {
            CrashLogger.recorder().log(3, "SplashActivity.onPause", null, LogMessages.EMPTY)
        }

        // Paired with Sift.resume in onResume.
        Sift.pause()
    }

    override fun onResume() {
        super.onResume()

        Logger.getInstance().core.log("SplashActivity.onResume")
        if (CrashLogger.isEnabled) {
            CrashLogger.recorder().log(3, "SplashActivity.onResume", null, LogMessages.EMPTY)
        }

        // Takes the activity itself, unlike pause and close.
        Sift.resume(this)
    }

    /**
     * Routes a non-launcher start. Each handler returns true once it has taken over routing; if
     * none does, a plain home start follows.
     */
    private suspend fun handleIncomingIntent(intent: Intent?) {
        Logger.getInstance().core.log("SplashActivity.handleIncomingIntent")
        if (CrashLogger.isEnabled) {
            HashUtils.log(3, "SplashActivity.handleIncomingIntent", null, LogMessages.EMPTY)
        }

        // A missing intent goes straight to a plain home start.
        if (intent == null) {
            this.startHomeWithUri(null)
            return
        }

        // Channel extras are checked before intent data, so a push that carries a link extra is
        // routed by that link even when the intent also has data.
        if (handleChannelIntent(intent)) return

        if (handleDeepLinks(intent)) return

        // Reached only when no channel matched and the intent had no data.
        if (handleKnownNotificationIntent(intent)) return

        this.startHomeWithUri(null)
    }

    // A relaunch from the launcher while the app already has a task running.
    private fun isInvalidSplashLaunch(): Boolean {
        // Creates the shared AppPrefs instance on first use, so that AppPrefs.preferences() has
        // one to read from.
        if (AppPrefs.sInstance == null) {
            AppPrefs.sInstance = AppPrefs()
        }
        // Every term must hold. With no task root, the update flag false, no data, the launcher
        // category and ACTION_MAIN, the result is true; if any one term fails, the result is
        // false. Setting IsFirstLaunchAfterImmediateUpdate to true therefore keeps a post-update
        // start from counting as a relaunch.
        return !this.isTaskRoot &&
            !AppPrefs.preferences().getBoolean("IsFirstLaunchAfterImmediateUpdate", false) &&
            intent != null &&
            intent.data == null &&
            intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
            intent.action != null &&
            intent.action == Intent.ACTION_MAIN
    }

    /**
     * Returns false only when the intent has no data. Any data is claimed: it is routed in-app
     * through startHomeWithUri or handed to openExternalOrHome.
     */
    private suspend fun handleDeepLinks(intent: Intent): Boolean {
        Logger.getInstance().core.log("SplashActivity.handleDeepLinks")
        if (CrashLogger.isEnabled) {
            CrashLogger.recorder().log(3, "SplashActivity.handleDeepLinks", null, LogMessages.EMPTY)
        }

        val uri = intent.data ?: return false

        // canHandle decides whether the app routes the link itself or passes it to another app.
        if (DeepLink.canHandle(uri, appData, srpRepository)) {
            startHomeWithUri(uri)
        } else {
            openExternalOrHome(uri)
        }

        return true
    }

    private suspend fun handleChannelIntent(intent: Intent): Boolean {
        // Without extras this is not a channel intent. The channel string may be null and is
        // passed as it is to the three checks.
        val extras = intent.extras ?: return false

        val channel = extras.getString("channel")
        val deepLinkParam = "link"
        when {
            AppFirebaseMessagingService.isPrimaryChannel(this, channel) ||
                AppFirebaseMessagingService.isSecondaryChannel(this, channel) ||
                AppFirebaseMessagingService.isTertiaryChannel(this, channel) -> {
                val deepLink = extras.getString(deepLinkParam)
                // TextUtils.isEmpty treats null and "" alike. Uri.EMPTY is not null, so
                // startHomeWithUri still passes it through handleDeepLink; if DeepLink.parse
                // rejects it, HomeActivity starts with no extras.
                if (TextUtils.isEmpty(deepLink)) {
                    intent.setData(Uri.EMPTY)
                    startHomeWithUri(Uri.EMPTY)
                    return true
                }

                val uri = Uri.parse(deepLink)
                if (DeepLink.canHandle(uri, appData, srpRepository)) {
                    // Writes the link back into the activity's own intent before routing; the
                    // external branch leaves the intent's data unchanged.
                    intent.setData(uri)
                    startHomeWithUri(uri)
                } else {
                    openExternalOrHome(uri)
                }

                return true
            }
        }

        // A channel that matches none of the three checks leaves routing to the later handlers.
        return false
    }

    /**
     * Not suspending. It acts only on an intent shaped like a relaunch from the launcher that
     * still carries notification extras.
     */
    private fun handleKnownNotificationIntent(intent: Intent): Boolean {
        Logger.getInstance().core.log("SplashActivity.handleKnownNotificationIntent")
        if (CrashLogger.isEnabled) {
            HashUtils.log(3, "SplashActivity.handleKnownNotificationIntent", null, LogMessages.EMPTY)
        }

        // It goes on only when isInvalidSplashLaunch() is true and the intent has no data.
        if (!isInvalidSplashLaunch() || intent.data != null) return false

        val extras = intent.extras ?: return false
        // One non-empty value among the five keys is enough, and || stops at the first match. For
        // example, listingId "" and savedSearchId "42" give true without reading the remaining
        // keys.
        val hasKnownParams = extras.getString("listingId").let { !TextUtils.isEmpty(it) } ||
            extras.getString("savedSearchId").let { !TextUtils.isEmpty(it) } ||
            extras.getString("vertical").let { !TextUtils.isEmpty(it) } ||
            extras.getString("viewType").let { !TextUtils.isEmpty(it) } ||
            extras.getString("EXTRA_OPEN_ENTITY_ID").let { !TextUtils.isEmpty(it) }

        if (hasKnownParams) {
            Logger.getInstance()
                .core
                .log(
                    "SplashActivity.handleKnownNotificationIntent: has known params, handling intent extras"
                )
            if (CrashLogger.isEnabled) {
                HashUtils.log(
                    3,
                    "SplashActivity.handleKnownNotificationIntent: has known params, handling intent extras",
                    null,
                    LogMessages.EMPTY
                )
            }

            // A null uri skips handleDeepLink, so HomeActivity is started from a fresh intent
            // built in startHomeWithUri.
            startHomeWithUri(null)
            return true
        }

        Logger.getInstance()
            .core
            .log(
                "SplashActivity.handleKnownNotificationIntent: does not have known params, returning false"
            )
        if (CrashLogger.isEnabled) {
            HashUtils.log(
                3,
                "SplashActivity.handleKnownNotificationIntent: does not have known params, returning false",
                null,
                LogMessages.EMPTY
            )
        }

        // False lets handleIncomingIntent finish with its plain home start.
        return false
    }

    /**
     * Fills the home intent passed in by startHomeWithUri. Typed destinations start it and finish
     * this activity themselves; the other link types only add extras and leave the launch to the
     * caller.
     */
    private suspend fun handleDeepLink(uri: Uri, intent: Intent) {
        Logger.getInstance().core.log("SplashActivity.handleDeepLink: uri=$uri")
        if (CrashLogger.isEnabled) {
            HashUtils.log(3, "SplashActivity.handleDeepLink: uri=$uri", null, LogMessages.EMPTY)
        }

        // referrer can be null; the fallback comes from AnalyticsText.format(null).
        val referrerString = referrer?.toString() ?: AnalyticsText.format(null)
        val uriString = uri.toString()
        analytics.track(
            "session start|deep link",
            uriString,
            referrerString,
            null
        )

        // When parse returns null, the intent is left untouched and the activity is not finishing,
        // so startHomeWithUri then starts a plain HomeActivity.
        val deepLink = DeepLink.parse(uri, appData, srpRepository) ?: return

        // Each named type adds the same three flags and its own EXTRA_OPEN_VIEW_TYPE, then starts
        // the intent and finishes, so the caller's isFinishing check skips a second start.
        when (deepLink.destination.type) {
            DeepLinkType.Profile -> {
                Logger.getInstance().core.log("SplashActivity.launchProfileFlow")
                if (CrashLogger.isEnabled) {
                    HashUtils.log(3, "SplashActivity.launchProfileFlow", null, LogMessages.EMPTY)
                }
                // NEW_TASK together with CLEAR_TASK clears the existing task, so the started
                // HomeActivity becomes the root of the new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.putExtra("EXTRA_OPEN_VIEW_TYPE", "profile")
                startActivity(intent)
                finish()
            }
            DeepLinkType.CustomizedHome -> {
                Logger.getInstance().core.log("SplashActivity.launchCustomizedHomeFlow")
                if (CrashLogger.isEnabled) {
                    HashUtils.log(3, "SplashActivity.launchCustomizedHomeFlow", null, LogMessages.EMPTY)
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.putExtra("EXTRA_OPEN_VIEW_TYPE", "customizedHome")
                startActivity(intent)
                finish()
            }
            DeepLinkType.PersonalizedHome -> {
                Logger.getInstance().core.log("SplashActivity.launchPersonalizedHomeFlow")
                if (CrashLogger.isEnabled) {
                    HashUtils.log(3, "SplashActivity.launchPersonalizedHomeFlow", null, LogMessages.EMPTY)
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.putExtra("EXTRA_OPEN_VIEW_TYPE", "personalizedHome")
                startActivity(intent)
                finish()
            }
            DeepLinkType.Favorites -> {
                Logger.getInstance().core.log("SplashActivity.launchFavoritesFlow")
                if (CrashLogger.isEnabled) {
                    HashUtils.log(3, "SplashActivity.launchFavoritesFlow", null, LogMessages.EMPTY)
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                // The vertical is sent as an ordinal, so reordering the Vertical enum changes the
                // numbers the receiver reads.
                intent.putExtra("EXTRA_OPEN_ENTITY_VERTICAL", deepLink.vertical().ordinal)
                intent.putExtra("EXTRA_OPEN_VIEW_TYPE", "favorites")
                startActivity(intent)
                finish()
            }
            DeepLinkType.Pal -> {
                Logger.getInstance().core.log("SplashActivity.launchPalFlow")
                if (CrashLogger.isEnabled) {
                    HashUtils.log(3, "SplashActivity.launchPalFlow", null, LogMessages.EMPTY)
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.putExtra("EXTRA_OPEN_ENTITY_VERTICAL", deepLink.vertical().ordinal)
                intent.putExtra("EXTRA_OPEN_VIEW_TYPE", "pal")
                startActivity(intent)

                finish()
            }
            DeepLinkType.SavedSearches -> {
                Logger.getInstance().core.log("SplashActivity.launchSavedSearchesFlow")
                if (CrashLogger.isEnabled) {
                    HashUtils.log(3, "SplashActivity.launchSavedSearchesFlow", null, LogMessages.EMPTY)
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.putExtra("EXTRA_OPEN_ENTITY_VERTICAL", deepLink.vertical().ordinal)
                intent.putExtra("EXTRA_OPEN_VIEW_TYPE", "savedSearches")
                startActivity(intent)
                finish()
            }
            DeepLinkType.Notifications -> {
                Logger.getInstance().core.log("SplashActivity.launchNotificationsFlow")
                if (CrashLogger.isEnabled) {
                    HashUtils.log(3, "SplashActivity.launchNotificationsFlow", null, LogMessages.EMPTY)
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.putExtra("EXTRA_OPEN_VIEW_TYPE", "notifications")
                startActivity(intent)
                finish()
            }
            DeepLinkType.MyListings -> {
                Logger.getInstance().core.log("SplashActivity.launchMyListingsFlow")
                if (CrashLogger.isEnabled) {
                    HashUtils.log(3, "SplashActivity.launchMyListingsFlow", null, LogMessages.EMPTY)
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.putExtra("EXTRA_OPEN_ENTITY_VERTICAL", deepLink.vertical().ordinal)
                intent.putExtra("EXTRA_OPEN_VIEW_TYPE", "myListings")
                startActivity(intent)
                finish()
            }
            DeepLinkType.Messages -> {
                Logger.getInstance().core.log("SplashActivity.launchMessagesFlow")
                if (CrashLogger.isEnabled) {
                    HashUtils.log(3, "SplashActivity.launchMessagesFlow", null, LogMessages.EMPTY)
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.putExtra("EXTRA_OPEN_VIEW_TYPE", "messages")
                startActivity(intent)
                finish()
            }
            DeepLinkType.Login -> {
                Logger.getInstance().core.log("SplashActivity.launchLoginFlow")
                if (CrashLogger.isEnabled) {
                    HashUtils.log(3, "SplashActivity.launchLoginFlow", null, LogMessages.EMPTY)
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                // Login always sends Vertical.Undefined instead of a vertical taken from the link.
                intent.putExtra("EXTRA_OPEN_ENTITY_VERTICAL", Vertical.Undefined.ordinal)
                intent.putExtra("EXTRA_OPEN_VIEW_TYPE", "login")
                startActivity(intent)
                finish()
            }
            DeepLinkType.DoNotSellMyData -> {
                Logger.getInstance().core.log("SplashActivity.launchDoNotSellMyDataFlow")
                if (CrashLogger.isEnabled) {
                    HashUtils.log(3, "SplashActivity.launchDoNotSellMyDataFlow", null, LogMessages.EMPTY)
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                // startActivities places DoNotSellMyDataActivity above the home intent, so
                // pressing back from it lands on HomeActivity.
                startActivities(
                    arrayOf(intent, Intent(this@SplashActivity, DoNotSellMyDataActivity::class.java))
                )
                finish()
            }
            else -> {
                // This branch neither starts nor finishes anything; startHomeWithUri launches the
                // filled intent afterwards.
                Logger.getInstance()
                    .core
                    .log("SplashActivity.handleOtherDeepLinkTypes: deepLink=${deepLink.link}")
                if (CrashLogger.isEnabled) {
                    HashUtils.log(
                        3,
                        "SplashActivity.handleOtherDeepLinkTypes: deepLink=${deepLink.link}",
                        null,
                        LogMessages.EMPTY
                    )
                }

                val type = deepLink.vertical()

                val id = deepLink.id

                val refineOptions = deepLink.refineOptions

                val selectAll = deepLink.selectAll

                // The flags are added even when neither case below matches. A link with no id, no
                // refine options and selectAll false therefore still opens a plain HomeActivity
                // carrying these flags.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

                when {
                    // An id takes precedence over refine options when a link has both.
                    id != null -> {
                        Logger.getInstance().core.log("SplashActivity.handleListingDeepLink: deepLink=${deepLink.link}")
                        if (CrashLogger.isEnabled) {
                            HashUtils.log(
                                3,
                                "SplashActivity.handleListingDeepLink: deepLink=${deepLink.link}",
                                null,
                                LogMessages.EMPTY
                            )
                        }
                        intent.putExtra("EXTRA_OPEN_ENTITY_VERTICAL", type.ordinal)
                        // The arms are tried in order. ChildSlugDeepLink is tested first and also
                        // sends the parent slug, and any other type sends the id as
                        // EXTRA_OPEN_ENTITY_ID. For example, id "abc" on a plain slug link gives
                        // EXTRA_OPEN_ENTITY_SLUG "abc".
                        when (deepLink) {
                            is ChildSlugDeepLink -> {
                                intent.putExtra("EXTRA_OPEN_ENTITY_SLUG", id)
                                intent.putExtra("EXTRA_OPEN_ENTITY_PARENT_SLUG", deepLink.parentSlug)
                            }
                            is SlugDeepLink -> intent.putExtra("EXTRA_OPEN_ENTITY_SLUG", id)
                            else -> intent.putExtra("EXTRA_OPEN_ENTITY_ID", id)
                        }
                    }
                    // selectAll alone enters this case with refineOptions null, and that null is
                    // stored in editingRefineOptions before the search results extras are added.
                    refineOptions != null || selectAll -> {
                        Logger.getInstance().core.log("SplashActivity.handleSearchFiltersDeepLink: deepLink=${deepLink.link}")
                        if (CrashLogger.isEnabled) {
                            HashUtils.log(
                                3,
                                "SplashActivity.handleSearchFiltersDeepLink: deepLink=${deepLink.link}",
                                null,
                                LogMessages.EMPTY
                            )
                        }
                        (appData as AppDataImpl).editingRefineOptions = refineOptions
                        intent.putExtra("EXTRA_OPEN_ENTITY_VERTICAL", type.ordinal)
                        intent.putExtra("EXTRA_OPEN_VIEW_TYPE", "searchResults")
                        // The keyword extra is added only when the link carries a keyword.
                        deepLink.keyword?.let { searchTerm -> intent.putExtra("EXTRA_KEYWORD", searchTerm) }
                    }
                }
            }
        }
    }

    /**
     * Both paths finish this activity.
     */
    private fun openExternalOrHome(uri: Uri) {
        Logger.getInstance().core.log("SplashActivity.openExternalOrHome: uri=$uri")
        if (CrashLogger.isEnabled) {
            HashUtils.log(3, "SplashActivity.openExternalOrHome: uri=$uri", null, LogMessages.EMPTY)
        }

        try {
            // ACTION_VIEW names no package, so the system picks the handler. If no activity can
            // take the uri, startActivity throws ActivityNotFoundException, which the catch below
            // handles.
            startActivity(Intent(Intent.ACTION_VIEW).apply { setData(uri) })
        } catch (e: Exception) {
            Logger.getInstance().core.log("SplashActivity.openExternalOrHome: exception: ${e.message}")
            if (CrashLogger.isEnabled) {
                CrashLogger.recorder().log(3, "SplashActivity.openExternalOrHome: exception: ${e.message}", null, LogMessages.EMPTY)
            }
            val core = Logger.getInstance().core
            // Submits a MigrationErrorEvent on the logger's common worker.
            core.workers.common.submit(MigrationErrorEvent(core, e))
            // Logged only when the exception has a localized message.
            e.localizedMessage?.let { message ->
                if (CrashLogger.isEnabled) {
                    CrashLogger.recorder().log(6, message, e, LogMessages.EMPTY)
                }
            }
            // The fallback start is a plain HomeActivity, without the uri or any extras.
            startActivity(Intent(this, HomeActivity::class.java))
        } finally {
            // Runs after success and after the fallback alike.
            finish()
        }
    }

    /**
     * A null uri gives a plain home start. A non-null uri, Uri.EMPTY included, goes through
     * handleDeepLink first.
     */
    private fun startHomeWithUri(uri: Uri?) {
        Logger.getInstance().core.log("SplashActivity.startHomeWithUri: $uri")
        if (CrashLogger.isEnabled) {
            CrashLogger.recorder().log(3, "SplashActivity.startHomeWithUri: $uri", null, LogMessages.EMPTY)
        }

        // Run in lifecycleScope because handleDeepLink suspends; the coroutine is cancelled if the
        // activity is destroyed before it completes.
        lifecycleScope.launch {
            val homeIntent = Intent(this@SplashActivity, HomeActivity::class.java)
            if (uri != null) {
                handleDeepLink(uri, homeIntent)
            }
            // Deep links that launch their own flow have already finished this activity.
            if (!isFinishing) {
                startActivity(homeIntent)
                finish()
            }
        }
    }

    companion object {
        @JvmField val defaultState: Int = 0
    }
}
