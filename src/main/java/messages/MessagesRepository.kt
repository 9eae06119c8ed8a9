package messages

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import network.ApiClient
import org.json.JSONArray
import org.json.JSONObject
import com.dranovan.classifieds.helper.ApiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import media.MessagePhoto
import messagemodel.Participant
import model.Conversation
import network.ApiFailure
import network.ApiResult
import network.ApiSuccess
import sending.SendResult
import thread.ThreadMessage
import user.UserProfile
import java.util.UUID

/** The signed-in user's conversations, as the back end last listed them. */
class MessagesRepository(private val apiClient: ApiClient, private val userData: user.UserData? = null) {
    private val mutableConversations = MutableStateFlow(JSONArray())
    val conversations: StateFlow<JSONArray> = mutableConversations

    suspend fun refresh() {
        mutableConversations.value = JSONArray(apiClient.get("messages/conversations"))
    }

    fun clear() {
        mutableConversations.value = JSONArray()
    }

    // used by feature/messages/newThread/ThreadViewModel.kt (through threads.ThreadRepository, thread.ConversationLookupResult)
    private val me: String get() = userData?.profile?.value?.userId.orEmpty()
    private val known = MutableStateFlow<Map<String, Conversation>>(emptyMap())
    private val threadMessages = MutableStateFlow<Map<String, List<ThreadMessage>>>(emptyMap())
    private val raw = HashMap<String, JSONObject>()
    private val unsent = HashMap<String, Pair<String, JSONObject>>()
    private val lastRead = HashMap<String, Long>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    val conversationCallbacks = ConversationCallbacks()
    val botSource = BotSource(apiClient)

    /** Told when a conversation changes; the screen showing it sets [listener]. */
    class ConversationCallbacks {
        var listener: (() -> Unit)? = null
    }

    /** Members that answer automatically (bots), looked up as any member. */
    class BotSource(private val apiClient: ApiClient) {
        suspend fun getBot(botId: String): ApiResult<UserProfile> = try {
            val info = JSONObject(apiClient.get("messages/users/$botId")).getJSONObject("data").getJSONObject("info")
            ApiSuccess(UserProfile(userId = info.optString("memberId"), name = info.optString("firstName")))
        } catch (e: Exception) {
            ApiFailure(ApiError(e.message.toString(), e))
        }
    }

    private suspend fun conversationsJson(): List<JSONObject> {
        val list = JSONArray(apiClient.get("messages/conversations?memberId=$me"))
        return (0 until list.length()).map { list.getJSONObject(it) }
    }

    /** The member's conversation about [listingId], if they have one. */
    suspend fun findConversation(listingId: String): String? =
        runCatching { conversationsJson() }.getOrDefault(emptyList()).firstOrNull { it.optString("listingId") == listingId }?.optString("conversationSid")

    /** The conversation [id] with both members, once the back end lists it (null for a new one). */
    fun observeConversation(id: String, listingId: String?): Flow<Conversation?> =
        known.onStart { if (id.isNotEmpty() && id !in known.value) runCatching { loadConversations() } }.map { it[id] }

    private suspend fun loadConversations() {
        val myName = userData?.profile?.value?.name.orEmpty()
        known.value = conversationsJson().associate { c ->
            val sid = c.optString("conversationSid")
            sid to Conversation(sid, c.optString("listingId"), c.optString("otherMemberId"), c.optString("otherName"),
                c.optLong("lastTime").takeIf { it > 0 }, verticalName = c.optString("vertical")).also {
                it.currentMember = Participant(me, myName)
                it.otherMember = Participant(c.optString("otherMemberId"), c.optString("otherName"))
            }
        }
    }

    /** The messages of conversation [id], oldest first; the first collection loads them. */
    fun observeMessages(id: String): Flow<List<ThreadMessage>> =
        threadMessages.onStart { if (id.isNotEmpty() && id !in threadMessages.value) runCatching { loadMessages(id) } }
            .map { it[id].orEmpty() }

    suspend fun loadMessages(id: String) {
        val all = JSONObject(apiClient.get("messages?memberId=$me")).optJSONArray("data") ?: JSONArray()
        val mine = (0 until all.length()).map { all.getJSONObject(it) }.filter { it.optString("conversationSid") == id }
        mine.forEach { raw[it.optString("sid")] = it }
        val failed = threadMessages.value[id].orEmpty().filter { it.failed }
        threadMessages.value = threadMessages.value + (id to mine.map {
            ThreadMessage(it.optString("sid"), it.optString("body", it.optString("message")), it.optString("fromMemberId") == me, it.optString("dateCreated"))
        } + failed)
    }

    /** The back end tells nobody typing; the messaging service's typing signal is not part of it. */
    fun observeTypingMembers(id: String): Flow<List<String>> = flowOf(emptyList())

    fun sendTyping(id: String) = Unit

    /**
     * Sends [request] in conversation [conversationId] ("" for a new one); a message that did not
     * go stays in the list, marked failed, to be sent again.
     */
    suspend fun send(conversationId: String, request: JSONObject, photo: MessagePhoto?): ApiResult<SendResult> = try {
        val message = JSONObject(apiClient.post("messages?memberId=$me", request.toString())).getJSONObject("data").getJSONObject("message")
        val sid = message.optString("conversationSid")
        runCatching { loadMessages(sid) }
        if (conversationId.isEmpty()) SendResult.ConversationCreated(sid).let { ApiSuccess(it) }
        else ApiSuccess(SendResult.Sent(message.optLong("index")))
    } catch (e: Exception) {
        if (conversationId.isNotEmpty()) {
            val uuid = photo?.uuid ?: UUID.randomUUID().toString()
            unsent[uuid] = conversationId to request
            threadMessages.value = threadMessages.value + (conversationId to threadMessages.value[conversationId].orEmpty() +
                ThreadMessage(uuid, request.optString("body"), true, "", failed = true))
        }
        ApiFailure(ApiError(e.message.toString(), e))
    }

    fun resendMessage(uuid: String) {
        val (conversationId, request) = unsent.remove(uuid) ?: return
        threadMessages.value = threadMessages.value + (conversationId to threadMessages.value[conversationId].orEmpty().filter { it.sid != uuid })
        scope.launch { send(conversationId, request, null) }
    }

    /** Takes message [messageId] out of its conversation's list. */
    suspend fun deleteMessage(messageId: String) {
        threadMessages.value = threadMessages.value.mapValues { (_, list) -> list.filter { it.sid != messageId } }
    }

    fun setLastRead(index: Long, id: String) {
        lastRead[id] = maxOf(index, lastRead[id] ?: -1L)
    }

    /** The back end gives a conversation's messages all at once: this loads them again. */
    fun loadOlderMessages(id: String) {
        scope.launch { runCatching { loadMessages(id) } }
    }

    /** The conversation, author and text of message [messageId]. */
    fun authorOf(messageId: String): Triple<String, String, String>? = raw[messageId]?.let {
        Triple(it.optString("conversationSid"), it.optString("fromMemberId"), it.optString("body"))
    }

    /** The member's conversation with [memberId], if one is loaded. */
    fun conversationWith(memberId: String): String? = known.value.values.firstOrNull { it.otherMemberId == memberId }?.sid

    /** The other member of conversation [id], once loaded. */
    fun otherMemberOf(id: String): String? = known.value[id]?.otherMemberId
}
