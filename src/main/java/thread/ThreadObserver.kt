/*
 * Maps each LiveData of MessageThreadActivity's view model, by the source code the activity passes
 * in, to what the screen does with a new value. One lambda is returned per source. The casts are
 * unchecked, so each code must be paired with a LiveData of the matching type, or the first value
 * throws ClassCastException. A code with no branch does nothing.
 */
package thread

import android.view.View
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import cannedreplies.CannedMessageItem
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.messages.messagethread.MessageThreadActivity
import deeplink.DeepLink
import messagemodel.BasicListing
import model.Conversation

/**
 * What MessageThreadActivity does with each value its view model publishes; [source] names the
 * LiveData (see the observe calls in onCreate).
 */
fun ThreadObserver(activity: MessageThreadActivity, source: Int): (Any?) -> Unit = { value ->
    with(activity) {
        when (source) {
            0, 6 -> {
                @Suppress("UNCHECKED_CAST")
                messageAdapter?.submit(value as List<ThreadMessage>)
                // Scrolls to the last row, so the newest message is in view.
                messageList?.scrollToPosition((messageAdapter?.itemCount ?: 1) - 1)
            }
            1 -> {
                // The new conversation id is kept, and the message list takes the place of the
                // canned replies.
                conversationId = value as String
                messageList?.adapter = messageAdapter
                findViewById<ConstraintLayout>(2131363088).visibility = View.GONE
                messageInputLayout?.setStartIconVisible(true)
            }
            // Only true shows the toast; false or null does nothing.
            2 -> if (value == true) Toast.makeText(this, getString(R.string.thread_user_blocked), Toast.LENGTH_LONG).show()
            3 -> if (value == true) Toast.makeText(this, getString(R.string.thread_user_reported), Toast.LENGTH_LONG).show()
            4 -> loadingIndicator?.progress = value as Int
            5 -> {
                @Suppress("UNCHECKED_CAST")
                cannedReplyAdapter?.submit(value as List<CannedMessageItem>)
            }
            7 -> {
                conversationInfo = value as Conversation
                updateWarningBanner()
                showResponseTime()
            }
            8 -> if (value == true) messageInput?.setText("")
            9, 14 -> Toast.makeText(this, value.toString(), Toast.LENGTH_LONG).show()
            10 -> bannerView?.visibility = if (value == true) View.VISIBLE else View.GONE
            11 -> loadingIndicator?.visibility = if (value == true) View.VISIBLE else View.GONE
            12 -> bindListing(value as BasicListing?)
            // The destination is passed on next to the deep link itself.
            13 -> (value as DeepLink).let { MessageThreadActivity.handleNavigation(this, it, it.destination) }
            15 -> {
                otherUserName = value as String
                // The toolbar shows only the first word of the other member's name, and the
                // content becomes visible once that name is known.
                setToolbarTitle(getString(2131952442, value.substringBefore(' ')))
                setContentVisible(true)
            }
        }
    }
}
