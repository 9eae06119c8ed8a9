/*
 * Draws the new inbox from NewInboxViewModel's uiState and turns every click into a NewInboxIntent
 * sent to handleIntent. The view model decides the state, and the fragment only collects it, hands
 * the rows and the ids marked for deletion to its adapter, and shows or hides the progress, delete
 * bar and empty views. The tab, filter, delete and cancel buttons send their intents. The filter
 * button also opens RefineInboxActivity with the current filter, and an OK result comes back as
 * ApplyFilter. A tap on a row opens its conversation, or toggles it for deletion once any row is
 * marked.
 */
package inbox

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.MembersInjection
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.messages.newInbox.NewInboxViewModel
import com.dranovan.classifieds.feature.messages.newInbox.RefineInboxActivity
import com.dranovan.classifieds.feature.messages.newThread.ThreadActivity
import com.dranovan.classifieds.model.Vertical
import di.ComponentViewModelFactory
import inboxfilter.InboxFilter
import kotlinx.coroutines.launch

/**
 * The new inbox's content: the tabs, the filter, the conversations (a tap opens one, a long press
 * marks it for deleting) and the delete bar, following [NewInboxViewModel]'s state.
 */
class NewInboxFragment : Fragment(R.layout.fragment_new_inbox) {
    /**
     * Built through the app component's factory so the view model gets its dependencies, and
     * scoped to this fragment, so it lasts as long as the fragment does.
     */
    val viewModel: NewInboxViewModel by viewModels {
        ComponentViewModelFactory(MembersInjection.appComponent(requireActivity().application))
    }
    private val adapter = Adapter()

    /**
     * Registered as a property initializer, before the fragment is created, because the activity
     * result API needs the launcher registered before the fragment starts.
     */
    private val refineLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A cancelled refine screen changes nothing. An OK result without the extra sends
            // ApplyFilter with null.
            @Suppress("DEPRECATION")
            viewModel.handleIntent(NewInboxIntent.ApplyFilter(result.data?.getParcelableExtra<InboxFilter>("EXTRA_FILTER")))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.new_inbox_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        // The ids are listed in the order of InboxTab.entries, so index i picks the matching tab.
        // Reordering one list without the other would swap the tabs.
        listOf(R.id.new_inbox_tab_all, R.id.new_inbox_tab_me, R.id.new_inbox_tab_others).forEachIndexed { i, id ->
            view.findViewById<View>(id).setOnClickListener { viewModel.handleIntent(NewInboxIntent.TabSelected(InboxTab.entries[i])) }
        }
        view.findViewById<View>(R.id.new_inbox_filter).setOnClickListener {
            viewModel.handleIntent(NewInboxIntent.FilterClicked)
            // FilterClicked reaches the view model before the refine screen opens, and the current
            // filter goes along as the extra so the refine screen starts from it.
            refineLauncher.launch(Intent(requireContext(), RefineInboxActivity::class.java).putExtra("EXTRA_FILTER", viewModel.uiState.value.filter))
        }
        view.findViewById<View>(R.id.new_inbox_delete).setOnClickListener { viewModel.handleIntent(NewInboxIntent.ConfirmDelete) }
        view.findViewById<View>(R.id.new_inbox_cancel_delete).setOnClickListener { viewModel.handleIntent(NewInboxIntent.CancelDelete) }
        // Collected in the view's lifecycle scope, so collecting stops when the view is destroyed
        // and never touches the views of a destroyed view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { state ->
                adapter.submit(state.conversations, state.deletingConversationIds)
                // Each emission is applied in full, and the views are looked up again every time.
                view.findViewById<View>(R.id.new_inbox_progress).visibility = if (state.isLoading) View.VISIBLE else View.GONE
                view.findViewById<View>(R.id.new_inbox_delete_bar).visibility = if (state.isDeleting) View.VISIBLE else View.GONE
                // Shown only once loading has finished with no conversations, so it does not flash
                // while a load runs.
                view.findViewById<View>(R.id.new_inbox_empty).visibility =
                    if (!state.isLoading && state.conversations.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    private fun open(conversation: ConversationInfo) {
        // The view model hears of the open before the thread screen starts. The vertical travels
        // as the enum's ordinal, not its name.
        viewModel.handleIntent(NewInboxIntent.OpenConversation(conversation.id))
        startActivity(
            Intent(requireContext(), ThreadActivity::class.java)
                .putExtra("CONVERSATION_ID", conversation.id)
                .putExtra("LISTING_ID", conversation.listingId)
                .putExtra("VERTICAL", Vertical.from(conversation.vertical).ordinal)
                .putExtra("EXTRA_NAME", conversation.otherName)
        )
    }

    private inner class Adapter : RecyclerView.Adapter<Adapter.Holder>() {
        private var items: List<ConversationInfo> = emptyList()
        /**
         * Ids marked for deletion. A non-empty list means the inbox is in delete mode, which
         * changes what a tap does.
         */
        private var deleting: List<String> = emptyList()

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.inbox_item_name)
            val message: TextView = view.findViewById(R.id.inbox_item_message)
            val unread: TextView = view.findViewById(R.id.inbox_item_unread)
        }

        fun submit(conversations: List<ConversationInfo>, deletingIds: List<String>) {
            items = conversations
            deleting = deletingIds
            // Redraws every row, because a change in the deleting ids alters the mark and the
            // click behaviour of all of them.
            notifyDataSetChanged()
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_inbox_conversation, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            holder.name.text = item.otherName
            holder.message.text = item.lastMessage
            holder.unread.visibility = if (item.unreadCount > 0) View.VISIBLE else View.GONE
            holder.unread.text = item.unreadCount.toString()
            // Marked rows are drawn as activated.
            holder.itemView.isActivated = item.id in deleting
            holder.itemView.setOnClickListener {
                // In delete mode a tap toggles the row instead of opening it, so the user can
                // adjust the marked set.
                if (deleting.isEmpty()) open(item) else viewModel.handleIntent(NewInboxIntent.ToggleDeleting(item.id))
            }
            holder.itemView.setOnLongClickListener {
                // Returning true consumes the long press, so no ordinary click follows it.
                viewModel.handleIntent(NewInboxIntent.ToggleDeleting(item.id))
                true
            }
        }
    }
}
