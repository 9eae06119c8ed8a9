package messages

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import network.ApiClient
import org.json.JSONArray

/** The signed-in user's conversations, as the back end last listed them. */
class MessagesRepository(private val apiClient: ApiClient) {
    private val mutableConversations = MutableStateFlow(JSONArray())
    val conversations: StateFlow<JSONArray> = mutableConversations

    suspend fun refresh() {
        mutableConversations.value = JSONArray(apiClient.get("messages/conversations"))
    }

    fun clear() {
        mutableConversations.value = JSONArray()
    }
}
