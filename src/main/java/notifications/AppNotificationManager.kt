package notifications

import android.app.NotificationManager
import android.content.Context

/** Removes the message notifications shown (each tagged with its conversation, as ConversationMessageTask posts them). */
class AppNotificationManager(private val context: Context) {
    private val manager get() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun clearMessageNotifications() {
        manager.activeNotifications.filter { it.tag != null && it.id == 0 }.forEach { manager.cancel(it.tag, 0) }
    }

    fun cancelConversationNotifications(conversationId: String) = manager.cancel(conversationId, 0)
}
