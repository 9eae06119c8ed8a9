package thread

import androidx.lifecycle.lifecycleScope
import cannedreplies.CannedMessageItem
import com.dranovan.classifieds.feature.messages.messagethread.MessageThreadActivity
import kotlinx.coroutines.launch

/**
 * A tap in one of the thread's lists: [MESSAGE] on a message (one that failed is sent again),
 * [CANNED_REPLY] on a canned reply (sent as the first message).
 */
class ThreadAdapterCallback(private val activity: MessageThreadActivity, private val list: Int) : (Any) -> Unit {
    override fun invoke(item: Any) {
        val viewModel = activity.viewModel
        when (list) {
            MESSAGE -> if ((item as ThreadMessage).failed) activity.lifecycleScope.launch { viewModel.resend(item) }
            CANNED_REPLY -> activity.lifecycleScope.launch { viewModel.sendMessage((item as CannedMessageItem).text) }
        }
    }

    companion object {
        const val MESSAGE = 0
        const val CANNED_REPLY = 1
    }
}
