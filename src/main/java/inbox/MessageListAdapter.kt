/*
 * Shows the inbox conversations in a RecyclerView and feeds them to the recyclerview-selection
 * library. SelectionSource maps positions to conversation ids and back through the adapter.
 * MessageDetailsLookup finds the row under a touch and reports the key that row's holder was last
 * bound with. The adapter reads the tracker, which is set after construction, to mark selected
 * rows as activated and to stop taps from opening a conversation while a selection exists.
 */
package inbox

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R

/** The inbox's conversations; a tap opens one, selected ones are marked. */
class MessageListAdapter(private val actions: MessageActions) : RecyclerView.Adapter<MessageListAdapter.Holder>() {
    /**
     * Null until the screen sets it. Until then no row shows as selected and every tap opens its
     * conversation.
     */
    var tracker: SelectionTracker<String>? = null
    private var items: List<ConversationInfo> = emptyList()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.inbox_item_name)
        val message: TextView = view.findViewById(R.id.inbox_item_message)
        val unread: TextView = view.findViewById(R.id.inbox_item_unread)
        var key: String? = null
    }

    fun setData(conversations: List<ConversationInfo>) {
        items = conversations
        // The whole list is redrawn on each update, which also refreshes every row's activated
        // state.
        notifyDataSetChanged()
    }

    fun keyAt(position: Int): String? = items.getOrNull(position)?.id

    /**
     * Returns -1 when the id is not in the current list, for example after a refetch has dropped
     * it.
     */
    fun positionOf(key: String): Int = items.indexOfFirst { it.id == key }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_inbox_conversation, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.key = item.id
        holder.name.text = item.otherName
        holder.message.text = item.lastMessage
        holder.unread.visibility = if (item.unreadCount > 0) View.VISIBLE else View.GONE
        holder.unread.text = item.unreadCount.toString()
        holder.itemView.isActivated = tracker?.isSelected(item.id) == true
        // While anything is selected the tap opens nothing, leaving the handling of taps to the
        // selection tracker.
        holder.itemView.setOnClickListener { if (tracker?.hasSelection() != true) actions.open(item) }
    }
}

/** The keys of the inbox list: conversation ids. */
class SelectionSource(private val adapter: MessageListAdapter) : ItemKeyProvider<String>(SCOPE_MAPPED) {
    override fun getKey(position: Int): String? = adapter.keyAt(position)

    override fun getPosition(key: String): Int = adapter.positionOf(key)
}

/** The conversation under a touch of the inbox list. */
class MessageDetailsLookup(private val recyclerView: RecyclerView) : ItemDetailsLookup<String>() {
    override fun getItemDetails(e: MotionEvent): ItemDetails<String>? {
        val view = recyclerView.findChildViewUnder(e.x, e.y) ?: return null
        val holder = recyclerView.getChildViewHolder(view) as MessageListAdapter.Holder
        return object : ItemDetails<String>() {
            override fun getPosition() = holder.bindingAdapterPosition

            /**
             * Null when the holder has not been bound yet.
             */
            override fun getSelectionKey() = holder.key
        }
    }
}
