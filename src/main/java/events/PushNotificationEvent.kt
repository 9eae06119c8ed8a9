package events

import analytics.PushNotificationType
import android.os.Bundle

/** A push notification the app received and handled: its type, the member it was for and its id. */
class PushNotificationEvent(
    val type: PushNotificationType,
    val memberId: String,
    val notificationId: String
) : TrackedEvent {
    override val eventName: String = "push_notification_received"

    override fun params(): Bundle = Bundle().apply {
        putString("type", type.value)
        putString("member_id", memberId)
        putString("notification_id", notificationId)
    }
}
