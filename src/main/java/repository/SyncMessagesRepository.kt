package repository

import inbox.ConversationInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import network.ApiClient
import org.json.JSONArray
import org.json.JSONObject
import user.UserData

/** The signed-in member's messages, as last synced from the messages back end. */
class SyncMessagesRepository(
    private val apiClient: ApiClient,
    private val userData: UserData,
    private val messagesRepository: messages.MessagesRepository,
) {
    private val messages = MutableStateFlow<List<JSONObject>>(emptyList())

    /** The synced messages of [conversations]. */
    fun observeMessages(conversations: List<ConversationInfo>): Flow<List<JSONObject>> {
        val ids = conversations.map { it.id }.toSet()
        return messages.map { list -> list.filter { it.optString("conversationSid") in ids } }
    }

    /** Syncs the member's messages; when the back end can't be reached the last ones stay. */
    suspend fun syncMessages() {
        val memberId = userData.profile.value?.userId.orEmpty()
        val all = runCatching { JSONObject(apiClient.get("messages?memberId=$memberId")).optJSONArray("data") ?: JSONArray() }.getOrNull() ?: return
        messages.value = (0 until all.length()).map { all.getJSONObject(it) }
    }

    /** Loads conversation [conversationId]'s messages again. */
    suspend fun sync(conversationId: String) {
        runCatching { messagesRepository.loadMessages(conversationId) }
    }
}
