/*
 * Binds the new conversation screen's views to ThreadViewModel. Taps and typing become
 * ContentState actions sent through onAction. Three coroutines, tied to the view's lifecycle,
 * collect the view model's state, its messages and its one-time events to redraw the screen. The
 * text watcher reports only text that differs from the state, and the state collector rewrites the
 * input only when its text differs, so the two never feed each other. The suggestion buttons are
 * rebuilt on every state and cleared once any message exists.
 */
package thread

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.MembersInjection
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.messages.newThread.ThreadViewModel
import di.ComponentViewModelFactory
import kotlinx.coroutines.launch
import ui.BannerMessage

/**
 * The new conversation screen's content, following [ThreadViewModel]: the listing and its banners,
 * the messages (a message that did not go is sent again with a tap), the suggested first messages
 * and the input.
 */
class ThreadFragment : Fragment(R.layout.fragment_thread) {
    /**
     * Built through a factory that takes the app component, and scoped to this fragment.
     */
    val viewModel: ThreadViewModel by viewModels {
        ComponentViewModelFactory(MembersInjection.appComponent(requireActivity().application))
    }
    private val adapter = Adapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The title uses only the first word of the name: "Ana Lopez" gives "Ana".
        arguments?.getString("EXTRA_NAME")?.let { name ->
            (activity as? AppCompatActivity)?.supportActionBar?.title = getString(R.string.thread_title, name.substringBefore(' '))
        }
        val list = view.findViewById<RecyclerView>(R.id.thread_message_list)
        // stackFromEnd keeps the list anchored to its bottom, so the newest messages stay in view.
        list.layoutManager = LinearLayoutManager(requireContext()).apply { stackFromEnd = true }
        list.adapter = adapter
        val input = view.findViewById<EditText>(R.id.thread_message_input)
        // Compares the text with the state first, so that setText from the state collector is not
        // sent back as a new Pending action.
        input.doAfterTextChanged { text ->
            if (text.toString() != viewModel.state.value.messageInputState.text) viewModel.onAction(ContentState.Pending(text.toString()))
        }
        view.findViewById<View>(R.id.thread_send).setOnClickListener { viewModel.onAction(ContentState.SendClicked) }
        view.findViewById<View>(R.id.thread_listing).setOnClickListener { viewModel.onAction(ContentState.ListingClicked) }
        view.findViewById<View>(R.id.thread_verification).setOnClickListener { viewModel.onAction(ContentState.DismissVerification) }
        // Sent only on first creation, not again when the fragment is rebuilt from saved state.
        if (savedInstanceState == null) viewModel.onAction(ContentState.MessageState)
        val suggestions = view.findViewById<LinearLayout>(R.id.thread_suggestions)
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state.collect { state ->
                if (input.text.toString() != state.messageInputState.text) input.setText(state.messageInputState.text)
                view.findViewById<TextView>(R.id.thread_listing).text = state.bannerInfo.title
                // The expired and unavailable texts come first, then the seller's message, one per
                // line; the banner is hidden when all are absent.
                val banner = listOfNotNull(state.bannerState?.expired, state.bannerState?.unavailable).map { text(it) } +
                    listOfNotNull(state.sellerMessage)
                view.findViewById<TextView>(R.id.thread_banner).apply {
                    text = banner.joinToString("\n")
                    visibility = if (banner.isEmpty()) View.GONE else View.VISIBLE
                }
                view.findViewById<View>(R.id.thread_verification).visibility = if (state.showVerification) View.VISIBLE else View.GONE
                // The buttons are cleared before each rebuild, so they don't pile up from one
                // state to the next.
                suggestions.removeAllViews()
                // Suggestions appear only when the state allows them and the conversation has no
                // messages yet.
                if (state.showSuggestions && viewModel.messages.value.isEmpty()) {
                    state.suggestions.forEach { chip ->
                        suggestions.addView(Button(requireContext()).apply {
                            text = chip.text
                            setOnClickListener { viewModel.onAction(ContentState.Reply(chip.text)) }
                        })
                    }
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.messages.collect {
                adapter.submit(it)
                // The first message removes the suggestion buttons without waiting for the next
                // state.
                if (it.isNotEmpty()) suggestions.removeAllViews()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Only ShowMessageEvent is handled; other events are dropped.
            viewModel.events.collect { event ->
                if (event is ShowMessageEvent) Toast.makeText(requireContext(), text(event.message), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The resource is formatted with arg only when arg is present.
     */
    private fun text(message: BannerMessage) =
        if (message.arg == null) getString(message.resId) else getString(message.resId, message.arg)

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var items: List<ThreadMessage> = emptyList()

        fun submit(messages: List<ThreadMessage>) {
            items = messages
            notifyDataSetChanged()
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // This padding is in raw pixels, not dp.
                setPadding(24, 12, 24, 12)
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val message = items[position]
            (holder.itemView as TextView).apply {
                text = message.body
                gravity = if (message.isMine) Gravity.END else Gravity.START
                // A failed message is drawn half transparent.
                alpha = if (message.failed) 0.5f else 1f
                // A tap does something only on a failed message: its sid goes back as the message
                // to resend.
                setOnClickListener { if (message.failed) viewModel.onAction(ContentState.Send(message.sid)) }
            }
        }
    }
}
