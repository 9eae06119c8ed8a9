/*
 * Saves a general listing in the draft phase for member 5001 to the Realm store and connects the
 * network through BackgroundSyncTest's helpers. It then waits for the work tagged with
 * DraftListingSyncWorker's class name to finish. Finally it searches the back end by that member
 * id, so the test fails unless the title really arrived there.
 */
package com.dranovan.classifieds.workers

import androidx.work.WorkInfo
import com.dranovan.classifieds.application.KslClassifiedsApplication
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import java.util.Date

/** A general draft kept on the device goes to the back end once the device is online (the draft sync the app enqueues at start). */
@RunWith(HostRunner::class)
class DraftSyncTest {

    @Test
    fun aDraftOnTheDeviceReachesTheBackEndOnceOnline() {
        val backend = StubBackend.start()
        val app = RuntimeEnvironment.getApplication() as KslClassifiedsApplication
        val draft = GeneralListing().apply {
            populateWithDraftId()
            setPhase(Listing.Phase.DRAFT)
            memberId = "5001"
            title = "Red kayak with paddle"
            createdDate = Date()
        }
        // copyToRealmOrUpdate inserts the draft, or replaces a stored listing with the same
        // primary key. The transaction commits before the network is connected.
        DataStore.getRealm().executeTransaction { it.copyToRealmOrUpdate(draft) }

        val host = BackgroundSyncTest()
        host.connectNetwork(app)
        // single() throws unless exactly one work item carries the tag, so a missing or doubled
        // sync fails here.
        val info = host.awaitFinished(app) { it.getWorkInfosByTag(DraftListingSyncWorker::class.java.name).get().single() }
        assertEquals(WorkInfo.State.SUCCEEDED, info.state)

        val url = "$backend/classifieds/${Vertical.General.apiName}/search?memberId=5001&perPage=100"
        val mine = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body?.string() ?: "" }
        // The response body is the assertion message, so a failure shows what the search returned.
        assertTrue(mine, "Red kayak with paddle" in mine)
    }
}
