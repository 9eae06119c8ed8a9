package prompts

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import appcontext.AppContextProvider
import com.dranovan.classifieds.R

/**
 * Asks a member who has notifications turned off to turn them on, so replies to a conversation
 * reach them. Suppressed while the app may post notifications.
 */
object ConversationPrompt {
    @JvmStatic
    fun isSuppressed(): Boolean =
        NotificationManagerCompat.from(AppContextProvider.getContext()).areNotificationsEnabled()

    /** Shows the prompt; [onClosed] runs when it is dismissed, [fromInbox] picks the inbox wording. */
    @JvmStatic
    fun show(activity: Activity, fromInbox: Boolean, onClosed: (() -> Unit)?) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.conversation_prompt_title)
            .setMessage(if (fromInbox) R.string.conversation_prompt_inbox else R.string.conversation_prompt_thread)
            .setPositiveButton(R.string.conversation_prompt_settings) { _, _ ->
                activity.startActivity(
                    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                )
            }
            .setNegativeButton(R.string.conversation_prompt_not_now, null)
            .setOnDismissListener { onClosed?.invoke() }
            .show()
    }
}
