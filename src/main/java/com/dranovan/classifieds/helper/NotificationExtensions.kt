/*
 * Tells whether a notification channel is switched on. On Android O and later the channel is
 * looked up by id and counts as enabled when its importance is not NONE, and a missing channel
 * counts as disabled. Below O the app-wide setting is used.
 */
package com.dranovan.classifieds.helper

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationManagerCompat

fun NotificationManagerCompat.isChannelEnabled(context: Context, channelId: String): Boolean {
    return when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> this.getNotificationChannel(channelId)?.isEnabled(context) ?: false
        else -> this.areNotificationsEnabled()
    }
}

@RequiresApi(Build.VERSION_CODES.O)
fun NotificationChannel.isEnabled(context: Context): Boolean {
    return when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> importance != NotificationManager.IMPORTANCE_NONE
        else -> NotificationManagerCompat.from(context).areNotificationsEnabled()
    }
}
