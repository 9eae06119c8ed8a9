package sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import com.dranovan.classifieds.workers.SyncWorker
import worktypes.SyncTrigger

/** Schedules the background data sync (SyncWorker): one at a time, only with a network. */
class AppWorkSyncManager(private val context: Context) {
    fun sync(trigger: SyncTrigger) {
        val request = OneTimeWorkRequest.Builder(SyncWorker::class.java)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            .addTag(trigger.name)
            .build()
        // A sync already queued or running covers this request.
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, request)
    }

    companion object {
        const val WORK_NAME = "app_work_sync"
    }
}
