package notifications

import android.content.Context
import com.dranovan.classifieds.feature.notifications.AppFirebaseMessagingService
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Runs the push service's work in its scope, and tells which typed channel a notification names. */
object NotificationHelper {
    fun launch(task: suspend () -> Unit): Job =
        AppFirebaseMessagingService.scope.launch { task() }

    fun isExpiringSoon(context: Context, channelId: String?): Boolean =
        AppFirebaseMessagingService.isPrimaryChannel(context, channelId)

    fun isPriceDrop(context: Context, channelId: String?): Boolean =
        AppFirebaseMessagingService.isSecondaryChannel(context, channelId)

    fun isNewLike(context: Context, channelId: String?): Boolean =
        AppFirebaseMessagingService.isTertiaryChannel(context, channelId)
}
