package thread

import android.content.DialogInterface
import com.dranovan.classifieds.feature.messages.messagethread.MessageThreadActivity

/** The buttons of the discard-message dialog: [DISCARD] drops the unsent message and leaves, [KEEP] stays. */
class DiscardDialogListener(private val activity: MessageThreadActivity, private val button: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        activity.discardDialog = null
        if (button == DISCARD) {
            activity.viewModel.attachments.value = emptyList()
            activity.messageInput?.setText("")
            activity.onNavigateBack()
        }
    }

    companion object {
        const val DISCARD = 0
        const val KEEP = 1
    }
}
