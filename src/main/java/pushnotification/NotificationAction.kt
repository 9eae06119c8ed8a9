package pushnotification

/** What the notification settings screen asks of its view model. */
sealed interface NotificationAction

/** Turns push notifications on or off. */
data class EnablePushAction(val enabled: Boolean) : NotificationAction

/** Reads the stored settings again. */
object RefreshAction : NotificationAction

/** The notification settings as the screen shows them. */
data class PushNotificationState(
    val isPushEnabled: Boolean,
    val isEmailEnabled: Boolean,
    val isSmsEnabled: Boolean,
    val isNotificationSoundEnabled: Boolean,
    val isVibrationEnabled: Boolean,
)
