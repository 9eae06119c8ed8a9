/*
 * Loads the member's conversations from the messages back end as a JSON array, keeps the full list
 * privately and publishes the subset that matches the current tab and vertical. fetchConversations
 * is the central path: it fetches when forced or when nothing is loaded yet, then
 * reloadConversations filters and refreshUnread counts. delete posts one request per id and then
 * forces a refetch. The filter is read from savedStateHandle on every reload, so "type" and
 * "vertical" must be written there before reloadConversations runs.
 */
package inbox

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.dranovan.classifieds.model.Vertical
import conversations.FilterState
import conversations.MessageFilter
import network.ApiClient
import org.json.JSONArray
import state.LoadingState
import user.UserData

/**
 * The signed-in member's conversations from the messages back end, filtered by the inbox tab and
 * vertical kept in [savedStateHandle] ("type", "vertical"); deleting conversations; the unread count.
 */
class InboxViewModel(
    val savedStateHandle: SavedStateHandle,
    private val apiClient: ApiClient,
    private val userData: UserData,
) : ViewModel() {
    /**
     * Every fetched conversation, unfiltered. It stays null until a fetch succeeds, which is what
     * observeInbox and fetchConversations test.
     */
    private val all = MutableLiveData<List<ConversationInfo>>()
    private val filter = MutableLiveData(FilterState(MessageFilter.ALL, null))

    val conversationInfos = MutableLiveData<List<ConversationInfo>>()
    val filterOptions = MutableLiveData<LoadingState>()
    val messagesLoadState = MutableLiveData<LoadingState>()
    val deleteMessage = MutableLiveData<String?>()
    /**
     * Both names expose the same filter LiveData.
     */
    val currentListFilter: LiveData<FilterState> = filter
    val inboxFilterState: LiveData<FilterState> = filter
    val unreadCount = MutableLiveData(0)

    val currentType: MessageFilter?
        get() = filter.value?.type

    /**
     * Empty when no profile is loaded, and the empty id is still put into the request paths.
     */
    private val memberId: String get() = userData.profile.value?.userId.orEmpty()

    /** Loads the conversations the first time the inbox shows. */
    suspend fun observeInbox() {
        if (all.value == null) fetchConversations(true)
    }

    suspend fun observeUnreadCount() = refreshUnread()

    suspend fun refreshUnread() {
        // Counts conversations that have unread messages, not the messages themselves.
        // Conversations with 3 and 0 unread give 1.
        unreadCount.value = all.value.orEmpty().count { it.unreadCount > 0 }
    }

    suspend fun fetchMessages(force: Boolean) = fetchConversations(force)

    /** Fetches the conversations (when [force] or none are loaded yet) and applies the saved filter. */
    suspend fun fetchConversations(force: Boolean) {
        if (force || all.value == null) {
            filterOptions.value = LoadingState.RUNNING
            messagesLoadState.value = LoadingState.RUNNING
            try {
                // A failure here, in the network call or in the JSON, leaves all unchanged, so the
                // filtering below still shows the earlier list.
                val list = JSONArray(apiClient.get("messages/conversations?memberId=$memberId"))
                all.value = (0 until list.length()).map { list.getJSONObject(it) }.map {
                    // The member counts as the seller when the conversation's sellerMemberId
                    // equals their id.
                    ConversationInfo(
                        it.optString("conversationSid"), it.optString("listingId"), it.optString("vertical"),
                        it.optString("otherName"), it.optString("lastMessage"), it.optLong("unreadCount"),
                        it.optString("sellerMemberId") == memberId,
                    )
                }
                filterOptions.value = LoadingState.SUCCESS
                messagesLoadState.value = LoadingState.SUCCESS
            } catch (e: Exception) {
                filterOptions.value = LoadingState.FAILED(e.message)
                messagesLoadState.value = LoadingState.FAILED(e.message)
            }
        }
        // Runs even when no fetch happened, so a changed tab or vertical is applied to the list
        // already loaded.
        reloadConversations()
        refreshUnread()
    }

    /** Shows the loaded conversations that match the tab and vertical in [savedStateHandle]. */
    fun reloadConversations() {
        // A missing "type" means ALL, and a missing "vertical" keeps every vertical.
        val state = FilterState(savedStateHandle.get<MessageFilter>("type") ?: MessageFilter.ALL, savedStateHandle.get<Vertical>("vertical"))
        filter.value = state
        conversationInfos.value = all.value.orEmpty().filter {
            (state.vertical == null || Vertical.from(it.vertical) == state.vertical) && when (state.type) {
                // ME keeps the conversations where the member sells, OTHERS keeps the rest, UNREAD
                // keeps those with unreadCount above 0, and any other type keeps all of them.
                MessageFilter.ME -> it.isMyListing
                MessageFilter.OTHERS -> !it.isMyListing
                MessageFilter.UNREAD -> it.unreadCount > 0
                else -> true
            }
        }
    }

    /** Deletes the conversations [ids] for the member; a failure is reported through [deleteMessage]. */
    suspend fun delete(ids: List<String>) {
        try {
            // Ids are posted one at a time. The loop stops at the first failure, and then no
            // refetch happens.
            for (id in ids) apiClient.post("messages/conversations/$id/delete?memberId=$memberId", "{}")
            // A null message means every delete went through.
            deleteMessage.value = null
            fetchConversations(true)
        } catch (e: Exception) {
            deleteMessage.value = e.message
        }
    }
}
