/*
 * A worker that reads appData.loginStatus on ioDispatcher. It returns failure when the user is
 * logged out, retry when reading the status throws, and success otherwise. getForegroundInfo
 * builds a notification channel and an ongoing notification from string resources, for use when
 * WorkManager runs this work in the foreground.
 */
package com.dranovan.classifieds.workers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import appdata.AppData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import messages.StackedMessageRepository

class StackedMessageWorker(
    private val context: Context,
    private val params: WorkerParameters,
    private val stackedMessageRepository: StackedMessageRepository,
    private val appData: AppData,
    private val ioDispatcher: CoroutineDispatcher
) : CoroutineWorker(
    appContext = context,
    params = params
) {

    override suspend fun doWork(): Result = withContext(ioDispatcher) {
        try {
            // Failure, not retry, so WorkManager does not run this work again while the user is
            // logged out.
            if (!appData.loginStatus) {
                return@withContext Result.failure()
            }
        } catch (ex: Exception) {
            Log.e("StackedMessageWorker", "Failed to retrieve stacked message contactMethod.", ex)
            // Retry lets WorkManager schedule the work again under its backoff policy.
            return@withContext Result.retry()
        }

        Result.success()
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        val id = applicationContext.getString(2131952700)
        val title = applicationContext.getString(2131952701)

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationChannel = NotificationChannel(
            id,
            title,
            NotificationManager.IMPORTANCE_DEFAULT
        )
        // This is called on every invocation. Creating a channel whose id already exists reuses
        // that channel rather than adding a second one.
        notificationManager.createNotificationChannel(notificationChannel)
        val notification = NotificationCompat.Builder(applicationContext, id)
            .setContentTitle(title)
            .setTicker(title)
            .setSmallIcon(2131231227)
            .setOngoing(true)
            .build()
        // Notification id 101, distinct from the 100 used by SyncWorker.
        return ForegroundInfo(101, notification)
    }
}
