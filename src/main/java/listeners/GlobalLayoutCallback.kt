package listeners

import android.view.ViewTreeObserver
import com.dranovan.classifieds.feature.messages.messagethread.MessageThreadActivity

/** Keeps a thread's newest message in view while its layout settles (until the user interacts). */
class GlobalLayoutCallback(private val activity: MessageThreadActivity, private val mode: Int) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val count = activity.messageList?.adapter?.itemCount ?: 0
        if (count > 0) activity.messageList?.scrollToPosition(count - 1)
    }
}
