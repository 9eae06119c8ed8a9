package startup

import account.AccountService
import android.content.Context
import android.content.SharedPreferences
import androidx.collection.LruCache
import appdata.AppData
import cache.CacheStore
import content.ContentManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import listing.ListingStore
import messages.MessagesRepository
import network.ApiClient
import preferences.UserPreferencesRepository
import session.UserSession
import stacked.AppWorkStackedMessageManager
import sync.AppWorkSyncManager
import user.UserData

/**
 * Checks the signed-in account with the back end. An account the back end refuses is signed out
 * on this device: the user's data, viewed listings, session and response caches and conversations
 * are dropped, and [callback] hears the result.
 */
class AccountVerifier(
    val context: Context,
    private val listingStore: ListingStore,
    private val userData: UserData,
    private val preferences: SharedPreferences,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val sessionCache: LruCache<String, Any>,
    private val messagesRepository: MessagesRepository,
    private val cacheStore: CacheStore,
    private val contentManager: ContentManager,
    private val apiClient: ApiClient,
    private val userSession: UserSession,
    private val accountService: AccountService,
    private val appData: AppData,
    private val syncManager: AppWorkSyncManager,
    private val stackedMessageManager: AppWorkStackedMessageManager,
    private val scope: CoroutineScope,
    private val callback: (Boolean) -> Unit
) {
    private var job: Job? = null

    /** Nothing for a signed-out user; a check already running is kept unless [force] is set. */
    fun verify(force: Boolean) {
        val profile = userSession.userData.profile.value ?: return
        if (!profile.isLoggedIn) return
        if (job?.isActive == true) {
            if (!force) return
            job?.cancel()
        }
        job = scope.launch {
            val active = accountService.isActive(profile.userId)
            if (!active) {
                userData.logOut()
                listingStore.clear()
                sessionCache.evictAll()
                cacheStore.clear()
                messagesRepository.clear()
            }
            callback(active)
        }
    }
}

/** Builds account verifiers from the app's dependency graph. */
class AccountVerifierFactory(component: AppComponentImpl) {
    val scope = Scope(component)

    /** The graph the verifiers are built from. */
    class Scope(val component: AppComponentImpl)
}
