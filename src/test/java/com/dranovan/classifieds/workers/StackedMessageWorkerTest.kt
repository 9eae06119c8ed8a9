package com.dranovan.classifieds.workers

import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.application.KslClassifiedsApplication
import com.dranovan.classifieds.host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stacked.AppWorkStackedMessageManager

/** The stacked-message check the app schedules: it fails while no member is signed in and succeeds once one is. */
@RunWith(HostRunner::class)
class StackedMessageWorkerTest {

    /** Schedules the check as the app does (replacing a queued one) and gives its final state. */
    private fun check(app: KslClassifiedsApplication): WorkInfo.State {
        app.appWorkStackedMessageManager.enqueue(true, null)
        val work = WorkManager.getInstance(app)
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            val info = work.getWorkInfosForUniqueWork(AppWorkStackedMessageManager.WORK_NAME).get().single()
            if (info.state.isFinished) return info.state
            Thread.sleep(25)
        }
        throw AssertionError("the stacked-message check did not finish")
    }

    @Test
    fun failsSignedOutAndSucceedsSignedIn() {
        val app = RuntimeEnvironment.getApplication() as KslClassifiedsApplication
        assertEquals(WorkInfo.State.FAILED, check(app))
        PlaceAdFromHome.signIn()
        assertEquals(WorkInfo.State.SUCCEEDED, check(app))
    }
}
