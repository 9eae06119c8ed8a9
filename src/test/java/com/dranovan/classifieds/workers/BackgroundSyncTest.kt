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

    /** Runs the main looper until the unique work [name] has finished; its final state. */
    private fun awaitFinished(workManager: WorkManager, name: String): WorkInfo {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            val info = workManager.getWorkInfosForUniqueWork(name).get().single()
            if (info.state.isFinished) return info
            Thread.sleep(25)
        }
        throw AssertionError("work $name did not finish: " + workManager.getWorkInfosForUniqueWork(name).get())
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
        shadowOf(connectivity).networkCallbacks.forEach {
            it.onCapabilitiesChanged(connectivity.activeNetwork!!, capabilities)
        }
    }

    @Test
    fun syncWorkerRefreshesTheCatalogAndTheSignedInMembersDataFromTheBackEnd() {
        PlaceAdFromHome.signIn()
        val app = RuntimeEnvironment.getApplication() as KslClassifiedsApplication
        connectNetwork(app)

        // The app asks for a sync; WorkManager builds SyncWorker through the app's worker factory.
        app.appWorkSyncManager.sync(SyncTrigger.FeatureFlagDependent)
        val info = awaitFinished(WorkManager.getInstance(app), AppWorkSyncManager.WORK_NAME)

        assertEquals(WorkInfo.State.SUCCEEDED, info.state)
        runBlocking { CategoriesPreloadTask(2, null).invoke(this) }
        val categories = CatalogCache.getCategories.entries as JSONObject
        assertTrue(categories.getJSONObject("response").getJSONObject("categoryTree").has("Furniture"))
        // The member's refreshes, which the back end answers only for the member's session, ran to the last.
        assertTrue(CacheStore(app).read("my_listings").orEmpty().contains("Oak dining table with six chairs"))
    }
}
