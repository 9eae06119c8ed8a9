/*
 * Tells whether the user can get notifications from the app: both the app-wide setting and the
 * default channel, named by a string resource, must be enabled.
 */
package com.dranovan.classifieds.helper

import androidx.core.app.NotificationManagerCompat
import com.dranovan.classifieds.R
import com.dranovan.classifieds.app.KslClassifiedsApplication

object AppNotificationManager {

    // Effectively ask if user has requested to receive notifications
    fun areNotificationsAndDefaultChannelEnabled(): Boolean {
        // Uses the application context, so it can be called without an Activity.
        val appContext = KslClassifiedsApplication.appContext
        val notificationManagerCompat = NotificationManagerCompat.from(appContext)
        val notificationsEnabled = notificationManagerCompat.areNotificationsEnabled()
        val channelEnabled = notificationManagerCompat
            .isChannelEnabled(appContext, appContext.getString(R.string.notification_default_channel))
        return notificationsEnabled && channelEnabled
    }
}
