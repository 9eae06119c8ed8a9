package inbox

import inboxfilter.InboxFilter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import messagemodel.BasicListing

/** What the new inbox shows: the conversations, the listings they are about, the selections and the filter. */
sealed class NewInboxState {
    abstract val items: List<BasicListing>
    abstract val conversations: List<ConversationInfo>
    abstract val editingConversationIds: List<String>
    abstract val deletingConversationIds: List<String>
    abstract val isSettingEnabled: Boolean
    abstract val isLoading: Boolean
    abstract val isRefreshing: Boolean
    abstract val isEditing: Boolean
    abstract val isDeleting: Boolean
    abstract val filter: InboxFilter?
    abstract val isFirstLoad: Boolean
    abstract val alert: String?
}

/** The inbox before the conversations' listings have come. */
data class ScreenState(
    override val conversations: List<ConversationInfo>,
    override val editingConversationIds: List<String>,
    override val deletingConversationIds: List<String>,
    override val isSettingEnabled: Boolean,
    override val isLoading: Boolean,
    override val isRefreshing: Boolean,
    override val isEditing: Boolean,
    override val isDeleting: Boolean,
    override val filter: InboxFilter?,
    override val isFirstLoad: Boolean,
    override val alert: String?,
) : NewInboxState() {
    override val items: List<BasicListing> get() = emptyList()
}

/** The inbox with the conversations' listings ([items]). */
data class UpdatedScreenState(
    override val items: List<BasicListing>,
    override val conversations: List<ConversationInfo>,
    override val editingConversationIds: List<String>,
    override val deletingConversationIds: List<String>,
    override val isSettingEnabled: Boolean,
    override val isLoading: Boolean,
    override val isRefreshing: Boolean,
    override val isEditing: Boolean,
    override val isDeleting: Boolean,
    override val filter: InboxFilter?,
    override val isFirstLoad: Boolean,
    override val alert: String?,
) : NewInboxState()

/** Changes the given parts of the state, keeping its kind and the rest; new conversations end the loading. */
fun MutableStateFlow<NewInboxState>.updateState(
    conversations: List<ConversationInfo>? = null,
    filter: InboxFilter? = value.filter,
    editingConversationIds: List<String>? = null,
    deletingConversationIds: List<String>? = null,
) = update { s ->
    val list = conversations ?: s.conversations
    val editing = editingConversationIds ?: s.editingConversationIds
    val deleting = deletingConversationIds ?: s.deletingConversationIds
    val loading = s.isLoading && conversations == null
    val first = s.isFirstLoad && conversations == null
    when (s) {
        is ScreenState -> s.copy(conversations = list, filter = filter, editingConversationIds = editing,
            deletingConversationIds = deleting, isLoading = loading, isFirstLoad = first, isEditing = editing.isNotEmpty(),
            isDeleting = deleting.isNotEmpty())
        is UpdatedScreenState -> s.copy(conversations = list, filter = filter, editingConversationIds = editing,
            deletingConversationIds = deleting, isLoading = loading, isFirstLoad = first, isEditing = editing.isNotEmpty(),
            isDeleting = deleting.isNotEmpty())
    }
}

/** The inbox tabs the new inbox loads: every conversation, those about my listings, those about others'. */
enum class InboxTab { ALL, ME, OTHERS }

/** What the member does on the new inbox. */
sealed class NewInboxIntent {
    /** Deletes one conversation (its swipe action). */
    data class ConversationAction(val conversationId: String) : NewInboxIntent()
    data class ConversationsUpdated(val items: List<BasicListing>) : NewInboxIntent()
    data class OpenConversation(val conversationId: String) : NewInboxIntent()
    data class ApplyFilter(val filter: InboxFilter?) : NewInboxIntent()
    data class ToggleEditing(val conversationId: String) : NewInboxIntent()
    data class ToggleDeleting(val conversationId: String) : NewInboxIntent()
    data class SelectConversation(val listingId: String) : NewInboxIntent()
    object Retry : NewInboxIntent()
    object Back : NewInboxIntent()
    object Close : NewInboxIntent()
    data class TabSelected(val tab: InboxTab) : NewInboxIntent()
    data class MarkRead(val conversationId: String) : NewInboxIntent()
    object FilterClicked : NewInboxIntent()
    object ConfirmDelete : NewInboxIntent()
    object CancelDelete : NewInboxIntent()
    data class NavigateToListing(val listingId: String) : NewInboxIntent()
    data class Report(val memberId: String, val conversationId: String, val reason: String) : NewInboxIntent()
}

/** A one-time event of the new inbox (none is sent yet). */
sealed class NewInboxEvent
