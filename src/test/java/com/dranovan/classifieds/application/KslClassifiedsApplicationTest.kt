/*
 * Checks what starting the app leaves behind: the Application built from the manifest must report
 * its services initialized, must have registered exactly the six notification channels listed by
 * id, and must have one WorkManager job under the draft-sync worker's class-name tag.
 */
package com.dranovan.classifieds.application

import android.app.NotificationManager
import android.content.Context
import org.robolectric.RuntimeEnvironment
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.dranovan.classifieds.host.HostRunner

@RunWith(HostRunner::class)
class KslClassifiedsApplicationTest {

    @Test
    fun startingTheAppRunsOnCreateThrough() {
        // The test environment creates the manifest's Application and runs its onCreate.
        val app = RuntimeEnvironment.getApplication() as KslClassifiedsApplication

        assertTrue(app.servicesInitialized)
        val channels = (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .notificationChannels.map { it.id }.toSet()
        assertEquals(setOf("alerts", "system", "promotions", "personalized_notifications", "listing_notifications", "default"), channels)
        val drafts = WorkManager.getInstance(app)
            .getWorkInfosByTag("com.dranovan.classifieds.workers.DraftListingSyncWorker").get()
        // The lookup blocks on get(). A count of exactly one also fails if the job was enqueued
        // twice.
        assertEquals(1, drafts.size)
    }
}
