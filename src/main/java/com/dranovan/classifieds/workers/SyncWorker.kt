/*
 * Refreshes cached app data from repositories on ioDispatcher. Categories and options are always
 * refreshed; the six user-related repositories are refreshed only while userData.loginStatus is
 * true. The first exception stops any remaining refreshes and gives failure. isSyncDue and
 * markSynced work as a pair on one SharedPreferences file: markSynced stores the current time
 * under a prefix, vertical and VERSION key, and isSyncDue compares the hours elapsed since then
 * with an interval. getForegroundInfo builds the ongoing notification used when this work runs in
 * the foreground.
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
import catalog.CarTypeRepository
import catalog.CategoryRepository
import catalog.OptionRepository
import contact.ContactMethodRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import member.MemberRepository
import rates.DefaultInterestRatesRepository
import search.SrpRepository
import ui.MyListingsRepository
import user.UserData
import com.dranovan.classifieds.model.Vertical
import java.util.Date

class SyncWorker(
    private val context: Context,
    private val params: WorkerParameters,
    private val userData: UserData,
    private val categoryRepository: CategoryRepository,
    private val optionRepository: OptionRepository,
    private val carTypeRepository: CarTypeRepository,
    private val contactMethodRepository: ContactMethodRepository,
    private val defaultInterestRatesRepository: DefaultInterestRatesRepository,
    private val srpRepository: SrpRepository,
    private val memberRepository: MemberRepository,
    private val myListingsRepository: MyListingsRepository,
    private val ioDispatcher: CoroutineDispatcher
) : CoroutineWorker(
    appContext = context,
    params = params
) {

    private val shortIntervalVerticals = listOf(
        Vertical.General,
        Vertical.Services,
        Vertical.Jobs,
        Vertical.Homes
    )

    private val shortIntervalHours = mapOf(
        Vertical.General to 6,
        Vertical.Services to 48,
        Vertical.Jobs to 96,
        Vertical.Homes to 96
    )

    private val longIntervalVerticals = listOf(
        Vertical.General,
        Vertical.Cars,
        Vertical.Homes,
        Vertical.Communities,
        Vertical.RentalHomes,
        Vertical.Jobs
    )

    private val longIntervalHours = mapOf(
        Vertical.General to 168,
        Vertical.Cars to 48,
        Vertical.Homes to 120,
        Vertical.Communities to 24,
        Vertical.RentalHomes to 72,
        Vertical.Jobs to 168
    )

    private val cacheVerticals = listOf(Vertical.General, Vertical.Cars)

    private val carsVerticals = listOf(Vertical.Cars)

    private val cacheHours = mapOf(
        Vertical.General to 48,
        Vertical.Cars to 24
    )

    /**
     * Resolves to Cars mapped to 24, the value taken from cacheHours; 24 is also the fallback if
     * that entry were missing.
     */
    private val carsIntervalMap = mapOf(
        Vertical.Cars to (cacheHours[Vertical.Cars] ?: 24)
    )

    /**
     * 6 * 24 = 144 hours, the same value as extendedSyncIntervalHours.
     */
    private val fullSyncIntervalHours = 6 * 24
    private val retryLimit = 1
    private val extendedSyncIntervalHours = 144
    private val syncVersion = 2
    private val maxAttempts = 4

    override suspend fun doWork(): Result = withContext(ioDispatcher) {
        try {
            // These two refreshes run first and regardless of login, so a logged-out run still
            // updates categories and options.
            categoryRepository.refreshAll()
            optionRepository.refreshAll()

            // The refreshes run one after another in this order, so an exception in one skips all
            // the ones after it.
            if (userData.loginStatus) {
                carTypeRepository.refreshAll()
                contactMethodRepository.refreshAll()
                defaultInterestRatesRepository.refreshAll()
                srpRepository.refreshAll()
                memberRepository.refreshAll()
                myListingsRepository.refreshAll()
            }
            Result.success()
        } catch (ex: Exception) {
            Log.e("SyncWorker", "Failed to sync repositories.", ex)
            // Failure rather than retry, so WorkManager does not run this request again.
            Result.failure()
        }
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        val id = applicationContext.getString(2131952687)
        val title = applicationContext.getString(2131952688)

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationChannel = NotificationChannel(
            id,
            title,
            NotificationManager.IMPORTANCE_DEFAULT
        )
        notificationManager.createNotificationChannel(notificationChannel)
        val notification =
            NotificationCompat.Builder(applicationContext, id)
                .setContentTitle(title)
                .setTicker(title)
                .setSmallIcon(2131231227)
                .setOngoing(true)
                .build()
        // Notification id 100, distinct from the 101 used by StackedMessageWorker.
        return ForegroundInfo(100, notification)
    }

    fun isSyncDue(
        intervalHours: Int,
        vertical: Vertical,
        prefix: String
    ): Boolean {
        val sharedPreferences =
            context.getSharedPreferences(this::class.java.simpleName, Context.MODE_PRIVATE)
        // The key joins the prefix, the vertical's string form and VERSION. Changing VERSION
        // leaves the old keys unread, so the next check for every vertical finds no stored time
        // and reports that a sync is due.
        val lastSynced = sharedPreferences.getLong("$prefix$vertical$VERSION", 0)

        val diff = Date().time - lastSynced
        // diffMillis holds whole hours, truncated by integer division. For example, 5 hours 59
        // minutes gives 5, which is not yet due for an interval of 6.
        val diffMillis = diff / (1000 * 60 * 60)

        // With no stored time, lastSynced is 0 and the difference equals the current epoch time in
        // hours, which exceeds any of the intervals here. A stored time in the future gives a
        // negative difference, so the sync is not due.
        return diffMillis >= intervalHours
    }

    fun markSynced(vertical: Vertical, prefix: String) {
        val sharedPreferences =
            context.getSharedPreferences(this::class.java.simpleName, Context.MODE_PRIVATE)
        sharedPreferences.edit().also {
            // The key is built the same way as in isSyncDue. apply() writes the value to disk
            // asynchronously.
            it.putLong("$prefix$vertical$VERSION", Date().time)
            it.apply()
        }
    }

    companion object {
        private const val VERSION = "4.30.1"
    }
}
