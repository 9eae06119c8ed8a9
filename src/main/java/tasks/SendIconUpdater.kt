package tasks

import com.dranovan.classifieds.feature.messages.messagethread.MessageThreadActivity

/** Sets the send button's icon (active or idle) once its delay has passed. */
class SendIconUpdater(private val activity: MessageThreadActivity, private val iconResId: Int, private val mode: Int) : Runnable {
    override fun run() {
        activity.messageInputLayout?.setEndIconDrawable(iconResId)
    }
}
