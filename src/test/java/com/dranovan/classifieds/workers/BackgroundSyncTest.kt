package com.dranovan.classifieds.workers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import cache.CacheStore
import catalog.CatalogCache
import com.dranovan.classifieds.application.KslClassifiedsApplication
import com.dranovan.classifieds.activity.PlaceAdFromHome
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.dranovan.classifieds.host.HostRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import startup.CategoriesPreloadTask
import sync.AppWorkSyncManager
import worktypes.SyncTrigger
import kotlinx.coroutines.runBlocking

@RunWith(HostRunner::class)
class BackgroundSyncTest {

    /** The network callbacks that have heard of the connection. */
    private val heard = mutableSetOf<ConnectivityManager.NetworkCallback>()

    /**
     * Runs the main looper until the work that [find] gives has finished; its final state. WorkManager's
     * network tracker reads the network and then registers its callback on its own thread when the work is
     * scheduled, which can be after [connectNetwork]: a work left ENQUEUED with no attempt for good. So each
     * round tells callbacks registered since of the connection, as Android tells a new callback of the current
     * network. No clock bounds the wait, only a work that stands still (same state and attempts) for 2400 rounds.
     */
    fun awaitFinished(context: Context, find: (WorkManager) -> WorkInfo): WorkInfo {
        var last = find(WorkManager.getInstance(context))
        var still = 0
        while (!last.state.isFinished) {
            if (++still > 2400) throw AssertionError("work did not finish: $last")
            announceNetwork(context)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
            val info = find(WorkManager.getInstance(context))
            if (info.state != last.state || info.runAttemptCount != last.runAttemptCount) still = 0
            last = info
        }
        return last
    }

    /** The host's part: the device has a validated connection, and the registered callbacks hear it. */
    fun connectNetwork(context: Context) {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
            )
        )
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        announceNetwork(context)
    }

    /** Each registered callback that has not heard of the connection hears it. */
    private fun announceNetwork(context: Context) {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetwork ?: return
        shadowOf(connectivity).networkCallbacks.filter { heard.add(it) }.forEach {
            it.onCapabilitiesChanged(network, connectivity.getNetworkCapabilities(network)!!)
        }
    }

    @Test
    fun syncWorkerRefreshesTheCatalogAndTheSignedInMembersDataFromTheBackEnd() {
        PlaceAdFromHome.signIn()
        val app = RuntimeEnvironment.getApplication() as KslClassifiedsApplication
        connectNetwork(app)

        // The app asks for a sync; WorkManager builds SyncWorker through the app's worker factory.
        app.appWorkSyncManager.sync(SyncTrigger.FeatureFlagDependent)
        val info = awaitFinished(app) { it.getWorkInfosForUniqueWork(AppWorkSyncManager.WORK_NAME).get().single() }

        assertEquals(WorkInfo.State.SUCCEEDED, info.state)
        runBlocking { CategoriesPreloadTask(2, null).invoke(this) }
        val categories = CatalogCache.getCategories.entries as JSONObject
        assertTrue(categories.getJSONObject("response").getJSONObject("categoryTree").has("Furniture"))
        // The member's refreshes, which the back end answers only for the member's session, ran to the last.
        assertTrue(CacheStore(app).read("my_listings").orEmpty().contains("Oak dining table with six chairs"))
    }
}
