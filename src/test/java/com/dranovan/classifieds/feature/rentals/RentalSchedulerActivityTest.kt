/*
 * Opens RentalSchedulerActivity for an owner's member id against the stub back end. It reads the
 * view model's reservations and pending lists once refreshing stops. Owner 5005 has one confirmed
 * and one pending reservation. An empty member id ends with empty reservations and a toast.
 */
package com.dranovan.classifieds.feature.rentals

import android.app.Application
import android.os.Looper
import com.dranovan.classifieds.feature.rentals.activities.RentalSchedulerActivity
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.stubserver.StubBackend
import dagger.hilt.internal.GeneratedComponentManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The owner's rental scheduler: confirmed reservations and pending ones from the back end. */
@RunWith(RobolectricTestRunner::class)
@Config(application = RentalSchedulerActivityTest.NoGraphApplication::class)
class RentalSchedulerActivityTest {
    /** The scheduler's view model takes only the application; this stands for it until the app's own builds. */
    class NoGraphApplication : Application(), GeneratedComponentManager<Any> {
        override fun generatedComponent(): Any = Any()
    }

    private fun open(memberId: String): RentalSchedulerActivity {
        StubBackend.start()
        // The member id is set before the activity is built, so it is in place when the activity
        // starts.
        AppData.currentUser.memberId = memberId
        val activity = Robolectric.buildActivity(RentalSchedulerActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + 10_000
        // The do-while idles at least once before isRefreshing is read. It polls every 20 ms and
        // gives up after 10 seconds even if refreshing goes on, and the asserts then fail.
        do {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        } while (activity.viewModel.isRefreshing.value && System.currentTimeMillis() < deadline)
        return activity
    }

    @Test
    fun showsTheOwnersReservationsAndPendingOnes() {
        val viewModel = open("5005").viewModel
        assertEquals(listOf("Pressure washer"), viewModel.reservations.value.map { it.data.title })
        assertEquals(listOf("Tile saw"), viewModel.pending.value.map { it.data.title })
        // The pending entry's text begins with its title, a colon and a name.
        assertTrue(viewModel.pending.value[0].toString().startsWith("Tile saw: Ben Ortiz"))
    }

    @Test
    fun aSignedOutOwnerIsToldWhatFailed() {
        val viewModel = open("").viewModel
        assertTrue(viewModel.reservations.value.isEmpty())
        assertEquals("Not signed in", ShadowToast.getTextOfLatestToast())
    }
}
