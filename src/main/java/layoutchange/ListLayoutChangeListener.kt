package layoutchange

import android.view.View
import com.dranovan.classifieds.feature.messages.messagethread.MessageThreadActivity

/** When the thread's list gets shorter (the keyboard opens), scrolls so the newest message stays in view. */
class ListLayoutChangeListener(private val mode: Int, private val activity: MessageThreadActivity) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (bottom < activity.previousListBottom) {
            val count = activity.messageList?.adapter?.itemCount ?: 0
            if (count > 0) activity.messageList?.post { activity.messageList?.smoothScrollToPosition(count - 1) }
        }
        activity.previousListBottom = bottom
    }
}
