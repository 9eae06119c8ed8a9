package events

import analytics.PushNotificationType

/** A push notification the app received and handled: its type, the member it was for and its id. */
class PushNotificationEvent(
    val type: PushNotificationType,
    val memberId: String,
    val notificationId: String
)
