/*
 * Opens conversations and runs the inbox's multi-select action mode. open starts the thread screen
 * through the activity's refreshResultLauncher and passes the vertical as its enum ordinal. The
 * action mode adds a single delete item. Clicking it sends the tracker's current selection to the
 * activity's confirmation dialog. Ending the mode clears both the activity's reference to it and
 * the selection.
 */
package inbox

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.messages.inbox.InboxActivity
import com.dranovan.classifieds.feature.messages.messagethread.MessageThreadActivity
import com.dranovan.classifieds.model.Vertical

/** What can be done with the inbox's conversations: open one, and delete the selected ones (action mode). */
class MessageActions(private val activity: InboxActivity) : ActionMode.Callback {
    fun open(conversation: ConversationInfo) {
        activity.refreshResultLauncher.launch(
            Intent(activity, MessageThreadActivity::class.java)
                .putExtra("CONVERSATION_ID", conversation.id)
                .putExtra("EXTRA_NAME", conversation.otherName)
                .putExtra("VERTICAL", Vertical.from(conversation.vertical).ordinal)
                .putExtra("EXTRA_LISTING_ID", conversation.listingId)
        )
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        menu.add(Menu.NONE, R.id.inbox_action_delete, Menu.NONE, R.string.inbox_delete)
        return true
    }

    /**
     * The menu never changes after creation, so returning false tells the framework that nothing
     * was updated.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        if (item.itemId != R.id.inbox_action_delete) return false
        activity.confirmDelete(activity.tracker.selection.toList(), true)
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        activity.actionMode = null
        activity.tracker.clearSelection()
    }
}
