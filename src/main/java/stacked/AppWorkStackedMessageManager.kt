package stacked

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import com.dranovan.classifieds.workers.StackedMessageWorker
import java.time.Duration

/** Schedules the stacked-message check (StackedMessageWorker). */
class AppWorkStackedMessageManager(private val context: Context) {
    /**
     * With [replace] a queued check is replaced by this one, else a queued check is kept; [delay]
     * postpones the check.
     */
    fun enqueue(replace: Boolean, delay: Duration?) {
        val builder = OneTimeWorkRequest.Builder(StackedMessageWorker::class.java)
        if (delay != null) {
            builder.setInitialDelay(delay)
        } else {
            builder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
        }
        val policy = if (replace) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, policy, builder.build())
    }

    companion object {
        const val WORK_NAME = "app_work_stacked_message"
    }
}
