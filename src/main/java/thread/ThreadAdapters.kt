/*
 * Builds the rows of the conversation screen's two lists in code rather than from a layout. Each
 * TextRowHolder wraps one padded TextView in a FrameLayout, and MessageAdapter and
 * CannedReplyAdapter give it a text, an alignment and a tap action. Both adapters replace their
 * whole list on submit. They pass the tapped item back as Any to the onTap they were built with,
 * and that function casts it by list.
 */
package thread

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cannedreplies.CannedMessageItem
import com.dranovan.classifieds.R

/** A row of the thread's lists: one text, aligned to the end for the member's own messages. */
class TextRowHolder(parent: ViewGroup) : RecyclerView.ViewHolder(FrameLayout(parent.context)) {
    val text = TextView(parent.context).also {
        // 12 dp turned into pixels: at density 2.0 this is 24 px at the sides and 12 px at the top
        // and bottom.
        val pad = (12 * parent.resources.displayMetrics.density).toInt()
        it.setPadding(pad, pad / 2, pad, pad / 2)
        (itemView as FrameLayout).addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun bind(value: String, alignEnd: Boolean, onTap: () -> Unit) {
        text.text = value
        (text.layoutParams as FrameLayout.LayoutParams).gravity = if (alignEnd) Gravity.END else Gravity.START
        // The listener is set again on every bind, so a recycled row taps the item bound to it
        // now, not an earlier one.
        itemView.setOnClickListener { onTap() }
    }
}

/** The messages of a conversation; a bot's thread shows every message on the start side. */
class MessageAdapter(private val onTap: (Any) -> Unit) : RecyclerView.Adapter<TextRowHolder>() {
    /**
     * Changing this does not redraw anything; only rows bound after the change use it.
     */
    var isBotConversation = false
    private var items: List<ThreadMessage> = emptyList()

    fun submit(messages: List<ThreadMessage>) {
        items = messages
        // Every row is redrawn, because the old and new lists are not compared.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TextRowHolder(parent)

    override fun onBindViewHolder(holder: TextRowHolder, position: Int) {
        val message = items[position]
        // A failed message is shown through a string resource, with its body as the argument.
        val text = if (message.failed) holder.itemView.context.getString(R.string.thread_message_failed, message.body) else message.body
        holder.bind(text, message.isMine && !isBotConversation) { onTap(message) }
    }
}

/** The canned first messages offered before a conversation exists. */
class CannedReplyAdapter(private val onTap: (Any) -> Unit) : RecyclerView.Adapter<TextRowHolder>() {
    private var items: List<CannedMessageItem> = emptyList()

    fun submit(replies: List<CannedMessageItem>) {
        items = replies
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TextRowHolder(parent)

    override fun onBindViewHolder(holder: TextRowHolder, position: Int) {
        // Canned replies always sit on the end side, where the member's own messages go; a tap
        // passes the CannedMessageItem itself.
        holder.bind(items[position].text, true) { onTap(items[position]) }
    }
}
