/*
 * A RecyclerView scroll listener that hides the message thread screen's soft keyboard once the
 * user drags its list.
 */
package scroll

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.feature.messages.messagethread.MessageThreadActivity

/** Closes the keyboard when the user starts dragging the thread's list. */
class ThreadScrollListener(private val mode: Int, private val activity: MessageThreadActivity) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Only a drag by the user counts; settling after a fling or a scroll made by code doesn't
        // close the keyboard.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            val input = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            input.hideSoftInputFromWindow(recyclerView.windowToken, 0)
        }
    }
}
