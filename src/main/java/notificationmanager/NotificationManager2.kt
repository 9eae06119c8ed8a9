package notificationmanager

import android.content.Context

/** The member's notification settings as stored on the device. */
interface NotificationPreferences {
    val isPushEnabled: Boolean
    val isEmailEnabled: Boolean
    val isSmsEnabled: Boolean
    val isSoundEnabled: Boolean
    val isVibrateEnabled: Boolean
}

/**
 * Keeps the notification settings in the "notification_settings" preferences: push starts on
 * (the app asks for it at onboarding), sound and vibration on, e-mail and SMS off.
 */
class NotificationManager2(context: Context) : NotificationPreferences {
    private val preferences = context.getSharedPreferences("notification_settings", Context.MODE_PRIVATE)

    override val isPushEnabled: Boolean get() = preferences.getBoolean(KEY_PUSH, true)
    override val isEmailEnabled: Boolean get() = preferences.getBoolean(KEY_EMAIL, false)
    override val isSmsEnabled: Boolean get() = preferences.getBoolean(KEY_SMS, false)
    override val isSoundEnabled: Boolean get() = preferences.getBoolean(KEY_SOUND, true)
    override val isVibrateEnabled: Boolean get() = preferences.getBoolean(KEY_VIBRATE, true)

    fun setPushEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(KEY_PUSH, enabled).apply()
    }

    companion object {
        const val KEY_PUSH = "push"
        const val KEY_EMAIL = "email"
        const val KEY_SMS = "sms"
        const val KEY_SOUND = "sound"
        const val KEY_VIBRATE = "vibrate"
    }
}
