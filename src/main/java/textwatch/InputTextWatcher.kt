package textwatch

import android.text.Editable
import android.text.TextWatcher
import com.dranovan.classifieds.feature.messages.messagethread.MessageThreadActivity

/** Follows what is typed in the thread: the send icon, and that typing has started. */
class InputTextWatcher(private val mode: Int, private val activity: MessageThreadActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        if (!s.isNullOrBlank()) activity.viewModel.savedStateHandle["hasStartedTyping"] = true
        activity.updateSendIcon()
    }
}
