package startup

import analytics.AnalyticsTracker
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import catalog.CatalogCache
import catalog.CatalogLookup
import com.dranovan.classifieds.application.KslClassifiedsApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import user.UserProfile
import kotlin.coroutines.Continuation

/**
 * A piece of start-up work launched as a coroutine block. [completion] is the continuation a
 * resumed block would carry; the Application launches each task fresh, with none.
 */
abstract class StartupTask(private val completion: Continuation<Unit>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    abstract suspend fun run()
}

/** Loads one synced catalog list into memory; [kind] is the catalog selector of the caller. */
abstract class CatalogPreloadTask(val kind: Int, completion: Continuation<Unit>?) : StartupTask(completion) {
    abstract val lookup: CatalogLookup

    override suspend fun run() = lookup.preload()
}

class CategoryPreloadTask(kind: Int, completion: Continuation<Unit>?) : CatalogPreloadTask(kind, completion) {
    override val lookup: CatalogLookup get() = CatalogCache.getCategory
}

class CategoriesPreloadTask(kind: Int, completion: Continuation<Unit>?) : CatalogPreloadTask(kind, completion) {
    override val lookup: CatalogLookup get() = CatalogCache.getCategories
}

class OptionPreloadTask(kind: Int, completion: Continuation<Unit>?) : CatalogPreloadTask(kind, completion) {
    override val lookup: CatalogLookup get() = CatalogCache.getOption
}

class OptionsPreloadTask(kind: Int, completion: Continuation<Unit>?) : CatalogPreloadTask(kind, completion) {
    override val lookup: CatalogLookup get() = CatalogCache.getOptions
}

/** From now on, re-checks the signed-in account each time the app comes to the foreground. */
class ForegroundTask(private val app: KslClassifiedsApplication, completion: Continuation<Unit>?) :
    StartupTask(completion) {
    override suspend fun run() = withContext(Dispatchers.Main) {
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) = app.accountVerifier.verify(false)
        })
    }
}

/** Queues the stacked-message check that only a signed-in user has. */
class LoggedInStartupTask(private val app: KslClassifiedsApplication, completion: Continuation<Unit>?) :
    StartupTask(completion) {
    override suspend fun run() = app.appWorkStackedMessageManager.enqueue(false, null)
}

/** Keeps analytics tagged with the current user as the profile changes. */
class UserSyncTask(private val app: KslClassifiedsApplication, completion: Continuation<Unit>?) :
    StartupTask(completion) {
    override suspend fun run() = app.userData.profile.collect { profile ->
        AnalyticsTracker.identify(app.userData.analyticsTracker, profile ?: UserProfile())
    }
}

/** Starts messaging for a signed-in user once the message center is reset. */
class MessageCenterTask(private val app: KslClassifiedsApplication, completion: Continuation<Unit>?) :
    StartupTask(completion) {
    override suspend fun run() {
        if (app.userState.isLoggedIn) app.messagesLifecycleManager.start()
    }
}

/** Re-reads the stored profile after the start-up verification. */
class AccountRefreshTask(private val app: KslClassifiedsApplication, completion: Continuation<Unit>?) :
    StartupTask(completion) {
    override suspend fun run() {
        app.userData.preferences?.let { app.userData.load(it) }
    }
}
