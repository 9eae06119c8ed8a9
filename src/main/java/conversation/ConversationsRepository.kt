/*
 * Keeps the member's conversations in one state flow, and the chosen tab and filter in two more.
 * getConversations combines all three, so a change to any of them re-filters the list. refresh
 * replaces the list from the server. Read marks change only the local copy, while deletes post to
 * the server and then refresh.
 */
package conversation

import com.dranovan.classifieds.model.Vertical
import conversations.MessageFilter
import inbox.ConversationInfo
import inbox.InboxTab
import inbox.NewInboxIntent
import inboxfilter.InboxFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onStart
import network.ApiClient
import org.json.JSONArray
import user.UserData
import users.UserRepository

/**
 * The signed-in member's conversations for the new inbox, from the messages back end: the tab and
 * filter chosen pick which show; read, deleted and reported ones go through here.
 */
class ConversationsRepository(
    private val apiClient: ApiClient,
    private val userData: UserData,
    private val userRepository: UserRepository,
) {
    /**
     * Stays null until the first successful refresh. getConversations starts that load when it is
     * collected while the list is still null.
     */
    private val all = MutableStateFlow<List<ConversationInfo>?>(null)
    private val tab = MutableStateFlow(InboxTab.ALL)
    private val filter = MutableStateFlow<InboxFilter?>(null)
    private val memberId: String get() = userData.profile.value?.userId.orEmpty()

    /** The conversations of the chosen tab and filter; the first collection loads them. */
    fun getConversations(): Flow<List<ConversationInfo>> =
        combine(all.onStart { if (all.value == null) refresh() }, tab, filter) { list, t, f ->
            list.orEmpty().filter { matches(it, t, f) }
        }

    /**
     * A conversation passes when the tab allows it, the filter's category matches its vertical,
     * and the filter's location allows it. For example, tab ME with location UNREAD keeps only
     * conversations about my listings whose unreadCount is above zero.
     */
    private fun matches(c: ConversationInfo, t: InboxTab, f: InboxFilter?): Boolean =
        (t == InboxTab.ALL || c.isMyListing == (t == InboxTab.ME)) &&
            (f?.category == null || Vertical.from(c.vertical) == f.category) &&
            when (f?.location) {
                MessageFilter.ME -> c.isMyListing
                MessageFilter.OTHERS -> !c.isMyListing
                MessageFilter.UNREAD -> c.unreadCount > 0
                else -> true
            }

    /** Loads the conversations again; when the back end can't be reached the last list stays. */
    suspend fun refresh() {
        // A failed request or an unparsable body ends the refresh here and leaves the current list
        // unchanged.
        val list = runCatching { JSONArray(apiClient.get("messages/conversations?memberId=$memberId")) }.getOrNull() ?: return
        all.value = (0 until list.length()).map { list.getJSONObject(it) }.map {
            // isMyListing is true when the conversation's seller id equals the signed-in member's
            // id.
            ConversationInfo(
                it.optString("conversationSid"), it.optString("listingId"), it.optString("vertical"),
                it.optString("otherName"), it.optString("lastMessage"), it.optLong("unreadCount"),
                it.optString("sellerMemberId") == memberId,
            )
        }
    }

    suspend fun loadTab(index: Int) {
        // index must be a valid InboxTab ordinal, or entries throws.
        tab.value = InboxTab.entries[index]
    }

    suspend fun applyFilter(filter: InboxFilter?) {
        this.filter.value = filter
    }

    suspend fun openConversation(conversationId: String) = markAsRead(conversationId)

    suspend fun markAsRead(conversationId: String) {
        // Only the local copy changes; nothing is sent to the server.
        all.value = all.value?.map { if (it.id == conversationId) it.copy(unreadCount = 0) else it }
    }

    suspend fun performAction(action: NewInboxIntent.ConversationAction) = deleteConversations(listOf(action.conversationId))

    suspend fun deleteConversations(ids: List<String>) {
        // A failed delete is skipped and the remaining ones still run. The refresh afterwards
        // shows what the server actually kept.
        for (id in ids) runCatching { apiClient.post("messages/conversations/$id/delete?memberId=$memberId", "{}") }
        refresh()
    }

    suspend fun report(report: NewInboxIntent.Report) {
        runCatching { userRepository.report(report.memberId, report.conversationId, report.reason, null) }
    }
}
